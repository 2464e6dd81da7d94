/*
 * The user's configuration: a single row holding the device version chosen at the first start.
 */
package com.melsavia.gafferscontrol.application.userconfiguration.entity;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

@Entity
public class UserConfigurationEntity {

    /**
     * Every instance gets this id, so merging a new instance overwrites the one row instead of
     * adding another.
     */
    public static final int ID = 1;

    @Id
    private int id = ID;

    /**
     * Stored as the constant's name, so renaming a DeviceVersion constant stops saved rows from
     * loading.
     */
    @Enumerated(value = EnumType.STRING)
    private DeviceVersion deviceVersion;

    /**
     * JPA needs this no-argument constructor to load the row.
     */
    public UserConfigurationEntity() {
    }

    public UserConfigurationEntity(DeviceVersion deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public DeviceVersion getDeviceVersion() {
        return deviceVersion;
    }
}
