/*
 * Saves a library as a new stored copy. It builds a LibraryEntity from the command and the device
 * version currently selected in the user configuration, then validates it. While the entity's hash
 * is already found in the repository, it renames the entity. It then passes the entity to saveAs
 * and returns its query response; invalid input stops the flow before any repository call.
 */
package com.melsavia.gafferscontrol.application.library.usecase.save;

import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;
import com.melsavia.gafferscontrol.application.library.usecase.query.LibraryQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.GetSelectedDeviceVersionInTheUserConfigurationUseCase;
import com.melsavia.gafferscontrol.application.validation.EmptyValidationConfiguration;
import com.melsavia.gafferscontrol.application.validation.ValidationException;
import com.melsavia.gafferscontrol.application.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveAsLibraryUseCase {

    private static final Logger logger = LoggerFactory.getLogger(SaveAsLibraryUseCase.class);
    private final LibraryRepository libraryRepository;
    private final GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    public SaveAsLibraryUseCase(LibraryRepository libraryRepository, GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase) {
        this.libraryRepository = libraryRepository;
        this.getSelectedDeviceVersionInTheUserConfigurationUseCase = getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    public LibraryQueryResponse apply(SaveAsLibraryCommand command) {
        // The selected device version is read first because the entity constructor takes it
        // together with the command.
        DeviceVersion deviceVersion = getSelectedDeviceVersionInTheUserConfigurationUseCase.apply();

        LibraryEntity library = new LibraryEntity(command, deviceVersion);

        // Each validation error is logged on its own, then all are thrown together in a
        // ValidationException, so an invalid library reaches neither the lookup by hash nor the
        // repository.
        Validator validationResult = library.validate(new EmptyValidationConfiguration());
        if (validationResult.hasErrors()) {
            validationResult.getErrors().forEach(error -> logger.error("Validation error: {}", error));
            throw new ValidationException("The library was not valid", validationResult.getErrors());
        }

        // Rename until the hash no longer matches a stored library
        while (libraryRepository.find(library.getHash()).isPresent()) {
            library.makeNameUnique();
        }

        // saveAs gets the entity after any renaming, so the logged name and the returned response
        // both reflect the final, possibly renamed, library.
        libraryRepository.saveAs(library);

        logger.debug("The library with the name: {} and id: {} has been saved", library.getName(), library.getId());
        return library.toQueryResponse();
    }
}
