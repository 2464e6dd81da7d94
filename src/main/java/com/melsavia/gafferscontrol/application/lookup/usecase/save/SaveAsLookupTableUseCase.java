/*
 * Builds a table entity from the command with the configured device version, renames it until its
 * hash is free, then stores it and returns its query response.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.GetSelectedDeviceVersionInTheUserConfigurationUseCase;
import com.melsavia.gafferscontrol.application.validation.TableValidationConfiguration;

/**
 * Saves a lookup table as a new stored copy, renamed while its hash is taken.
 */
public class SaveAsLookupTableUseCase {

    private final LookupTableRepository lookupTableRepository;
    private final GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    public SaveAsLookupTableUseCase(LookupTableRepository lookupTableRepository, GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase) {
        this.lookupTableRepository = lookupTableRepository;
        this.getSelectedDeviceVersionInTheUserConfigurationUseCase = getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    public LookupTableQueryResponse apply(SaveAsLookupTableCommand command) {
        // The device version is read on every call, so a changed configuration applies to the next
        // save.
        TableEntity table = new TableEntity(command, new TableValidationConfiguration(), getSelectedDeviceVersionInTheUserConfigurationUseCase.apply());
        // Repeats while a stored table has this hash, and makeNameUnique must give a new hash each
        // time for the loop to end. For example, saving a copy of a stored table first collides,
        // is renamed, and is then stored under the new hash.
        while (lookupTableRepository.find(table.getHash()).isPresent()) {
            table.makeNameUnique();
        }
        // The loop ensures the hash is new here, so the repository's store persists this table
        // rather than returning an existing one.
        lookupTableRepository.save(table);
        return table.toQueryResponse();
    }
}
