/*
 * Saves an edited lookup table and then tidies up the version it replaced. The new entity is built
 * with the default validation limits and the device version from the user configuration, and
 * stored. Only after that is the old version, named by its hash in the command, considered for
 * deletion. The response comes from the new entity.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

import com.melsavia.gafferscontrol.application.fixture.persistence.FixtureRepository;
import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.GetSelectedDeviceVersionInTheUserConfigurationUseCase;
import com.melsavia.gafferscontrol.application.validation.TableValidationConfiguration;

/**
 * Saves an edited lookup table. The previous version is deleted when it differs from the new one
 * and no fixture uses it any more.
 */
public class SaveLookupTableUseCase {

    private final LookupTableRepository lookupTableRepository;
    private final FixtureRepository fixtureRepository;
    private final GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    public SaveLookupTableUseCase(LookupTableRepository lookupTableRepository, FixtureRepository fixtureRepository, GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase) {
        this.lookupTableRepository = lookupTableRepository;
        this.fixtureRepository = fixtureRepository;
        this.getSelectedDeviceVersionInTheUserConfigurationUseCase = getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    public LookupTableQueryResponse apply(SaveLookupTableCommand command) {
        TableEntity table = new TableEntity(command, new TableValidationConfiguration(), getSelectedDeviceVersionInTheUserConfigurationUseCase.apply());
        // If this save throws, the deletion below never runs and the previous version survives.
        lookupTableRepository.save(table);

        String previousVersionHash = command.getPreviousVersionHash();
        // Deletion is skipped when there is no previous hash, when the new entity has the same
        // hash (deleting would remove the row just saved), or when any fixture still uses the old
        // hash. Short-circuiting means the fixture lookup runs only when the hashes differ.
        // Example: previous "a1", new "b2" and no fixture using "a1" deletes "a1".
        if (previousVersionHash != null && !previousVersionHash.equals(table.getHash())
                && fixtureRepository.findAllUsingTable(previousVersionHash).isEmpty()) {
            lookupTableRepository.delete(previousVersionHash);
        }
        return table.toQueryResponse();
    }
}
