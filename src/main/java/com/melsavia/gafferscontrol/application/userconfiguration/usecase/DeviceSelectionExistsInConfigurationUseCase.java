/*
 * Tells whether a device version has been saved yet, reading the store on each call. Unlike the
 * getter use case, it does not fall back to V1, so a missing choice stays visible.
 */
package com.melsavia.gafferscontrol.application.userconfiguration.usecase;

import com.melsavia.gafferscontrol.application.userconfiguration.persistence.ConfigurationRepository;

public class DeviceSelectionExistsInConfigurationUseCase {

    private final ConfigurationRepository configurationRepository;

    public DeviceSelectionExistsInConfigurationUseCase(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    public boolean apply() {
        return configurationRepository.loadDeviceVersion().isPresent();
    }
}
