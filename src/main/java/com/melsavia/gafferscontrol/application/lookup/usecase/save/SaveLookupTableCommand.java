/*
 * Adds the hash of the version being replaced, which SaveLookupTableUseCase uses to remove that
 * version once the new one is stored.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import java.util.Date;
import java.util.List;

public class SaveLookupTableCommand extends SaveDownloadedLookupTableCommand {

    /**
     * May be null, as LookupTableModel.toSaveCommand passes it, and then nothing is deleted.
     */
    private final String previousVersionHash;

    public SaveLookupTableCommand(String name, boolean symmetric, List<SaveTableValueCommand> values, Date dateCreated, String previousVersionHash, DeviceVersion deviceVersion) {
        super(name, symmetric, values, dateCreated, deviceVersion);
        this.previousVersionHash = previousVersionHash;
    }

    public String getPreviousVersionHash() {
        return previousVersionHash;
    }
}
