/*
 * Abstracts where the selected device version is kept; loading answers empty when none has been
 * saved.
 */
package com.melsavia.gafferscontrol.application.userconfiguration.persistence;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import java.util.Optional;

public interface ConfigurationRepository {

    Optional<DeviceVersion> loadDeviceVersion();

    void saveDeviceVersion(DeviceVersion deviceVersion);
}
