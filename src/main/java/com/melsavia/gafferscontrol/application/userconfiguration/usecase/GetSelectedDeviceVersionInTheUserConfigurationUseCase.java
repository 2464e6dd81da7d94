package com.melsavia.gafferscontrol.application.userconfiguration.usecase;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.userconfiguration.persistence.ConfigurationRepository;

public class GetSelectedDeviceVersionInTheUserConfigurationUseCase {

    private final ConfigurationRepository configurationRepository;

    public GetSelectedDeviceVersionInTheUserConfigurationUseCase(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    /**
     * The saved version, read afresh on every call; V1, the entities' default, when none is saved.
     */
    public DeviceVersion apply() {
        return configurationRepository.loadDeviceVersion().orElse(DeviceVersion.V1);
    }
}
