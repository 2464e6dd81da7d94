/*
 * Stores the device version the user picked through the configuration repository.
 * GetSelectedDeviceVersionInTheUserConfigurationUseCase and
 * DeviceSelectionExistsInConfigurationUseCase read it back on their next call, as both load
 * afresh.
 */
package com.melsavia.gafferscontrol.application.userconfiguration.usecase;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.userconfiguration.persistence.ConfigurationRepository;

public class SaveSelectedDeviceVersionInTheUserConfigurationUseCase {

    private final ConfigurationRepository configurationRepository;

    public SaveSelectedDeviceVersionInTheUserConfigurationUseCase(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    public void apply(DeviceVersion deviceVersion) {
        configurationRepository.saveDeviceVersion(deviceVersion);
    }
}
