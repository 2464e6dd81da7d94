/*
 * Extends the plain save command for a lookup table with a creation date, which may be absent, and
 * the device version the table targets. SaveDownloadedLookupTableUseCase takes this type, and the
 * edit path takes it through its subclass.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public class SaveDownloadedLookupTableCommand extends SaveAsLookupTableCommand {

    private final Date dateCreated;
    private final DeviceVersion deviceVersion;

    public SaveDownloadedLookupTableCommand(String name, boolean symmetric, List<SaveTableValueCommand> values, Date dateCreated, DeviceVersion deviceVersion) {
        super(name, symmetric, values);
        this.dateCreated = dateCreated;
        this.deviceVersion = deviceVersion;
    }

    /**
     * The date may be null, and then this returns an empty Optional instead of null.
     */
    public Optional<Date> getDateCreated() {
        return Optional.ofNullable(dateCreated);
    }

    public DeviceVersion getDeviceVersion() {
        return deviceVersion;
    }
}
