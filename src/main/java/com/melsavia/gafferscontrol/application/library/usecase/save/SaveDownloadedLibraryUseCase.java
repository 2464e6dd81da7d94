/*
 * Stores a library that arrived by download. It builds a LibraryEntity from the command and the
 * device version selected in the user configuration, validates it and passes it to the
 * repository's saveAs. It returns the entity's query response. Unlike the save-as flow, it neither
 * looks up the hash first nor renames the library.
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

public class SaveDownloadedLibraryUseCase {

    private static final Logger logger = LoggerFactory.getLogger(SaveDownloadedLibraryUseCase.class);
    private final LibraryRepository libraryRepository;
    private final GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    public SaveDownloadedLibraryUseCase(LibraryRepository libraryRepository, GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase) {
        this.libraryRepository = libraryRepository;
        this.getSelectedDeviceVersionInTheUserConfigurationUseCase = getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    public LibraryQueryResponse apply(SaveDownloadedLibraryCommand command) {
        // The device version comes from the current user configuration, not from the command, and
        // goes into the entity constructor.
        DeviceVersion deviceVersion = getSelectedDeviceVersionInTheUserConfigurationUseCase.apply();

        LibraryEntity library = new LibraryEntity(command, deviceVersion);

        // Errors are logged one by one and then thrown as a single ValidationException carrying
        // the whole list, so nothing is written when validation fails.
        Validator validationResult = library.validate(new EmptyValidationConfiguration());
        if (validationResult.hasErrors()) {
            validationResult.getErrors().forEach(error -> logger.error("Validation error: {}", error));
            throw new ValidationException("The library was not valid", validationResult.getErrors());
        }

        // The entity is stored with the name and content it arrived with; no check against stored
        // hashes is made here.
        libraryRepository.saveAs(library);

        logger.debug("The library with the name: {} and id: {} has been saved", library.getName(), library.getId());
        return library.toQueryResponse();
    }
}
