/*
 * Saves an edited library over its earlier version. It builds a LibraryEntity from the command and
 * the device version selected in the user configuration, then validates it. It hands the entity to
 * the repository's save together with the command's previous version hash, then returns the
 * entity's query response. Validation errors are logged and thrown before the repository is
 * touched.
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

public class SaveLibraryUseCase {

    private static final Logger logger = LoggerFactory.getLogger(SaveLibraryUseCase.class);
    private final LibraryRepository libraryRepository;
    private final GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    public SaveLibraryUseCase(LibraryRepository libraryRepository, GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase) {
        this.libraryRepository = libraryRepository;
        this.getSelectedDeviceVersionInTheUserConfigurationUseCase = getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    public LibraryQueryResponse apply(SaveLibraryCommand command) {
        // The selected device version is fetched first because the entity constructor needs it
        // along with the command.
        DeviceVersion deviceVersion = getSelectedDeviceVersionInTheUserConfigurationUseCase.apply();

        LibraryEntity library = new LibraryEntity(command, deviceVersion);

        // Any validation error aborts the save: each error is logged, then all of them are thrown
        // in one ValidationException.
        Validator validationResult = library.validate(new EmptyValidationConfiguration());
        if (validationResult.hasErrors()) {
            validationResult.getErrors().forEach(error -> logger.error("Validation error: {}", error));
            throw new ValidationException("The library was not valid", validationResult.getErrors());
        }

        // save, not saveAs, is called, and it also receives the previous version hash from the
        // command; the new entity's own hash is not checked against stored libraries here.
        libraryRepository.save(library, command.getPreviousVersionHash());

        logger.debug("The library with the name: {} and id: {} has been saved", library.getName(), library.getId());
        return library.toQueryResponse();
    }
}
