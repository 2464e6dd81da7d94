/*
 * Turns a lookup-table command into a table entity, stores it through the repository and answers
 * with that entity's query response. Unlike the edit path, it never deletes an earlier version
 * afterwards.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.GetSelectedDeviceVersionInTheUserConfigurationUseCase;
import com.melsavia.gafferscontrol.application.validation.TableValidationConfiguration;

/**
 * Stores a downloaded lookup table with the name and content it arrived with.
 */
public class SaveDownloadedLookupTableUseCase {

    private final LookupTableRepository lookupTableRepository;
    private final GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    public SaveDownloadedLookupTableUseCase(LookupTableRepository lookupTableRepository, GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase) {
        this.lookupTableRepository = lookupTableRepository;
        this.getSelectedDeviceVersionInTheUserConfigurationUseCase = getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    public LookupTableQueryResponse apply(SaveDownloadedLookupTableCommand command) {
        // The limits come from a fresh default TableValidationConfiguration (64 steps). The device
        // version is read from the user configuration on every call, and falls back to V1 when
        // none is saved.
        TableEntity table = new TableEntity(command, new TableValidationConfiguration(), getSelectedDeviceVersionInTheUserConfigurationUseCase.apply());
        lookupTableRepository.save(table);
        // The answer is built from the entity rather than the command, so the caller gets back
        // what was built for storage.
        return table.toQueryResponse();
    }
}
