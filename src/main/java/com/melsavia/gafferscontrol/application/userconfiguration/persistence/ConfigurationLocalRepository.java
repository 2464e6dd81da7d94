/*
 * Reads and writes the chosen device version in the local store's single configuration row, each
 * call in its own transaction via EntityManagerDecorator.
 */
package com.melsavia.gafferscontrol.application.userconfiguration.persistence;

import com.melsavia.gafferscontrol.application.userconfiguration.entity.UserConfigurationEntity;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.helpers.EntityManagerDecorator;

import java.util.Optional;

public class ConfigurationLocalRepository implements ConfigurationRepository {

    @Override
    public Optional<DeviceVersion> loadDeviceVersion() {
        // Empty when the row does not exist yet, that is before any version was saved, or when the
        // row holds no version.
        return EntityManagerDecorator.getInstance().transaction(em ->
                Optional.ofNullable(em.find(UserConfigurationEntity.class, UserConfigurationEntity.ID))
                        .map(UserConfigurationEntity::getDeviceVersion));
    }

    @Override
    public void saveDeviceVersion(DeviceVersion deviceVersion) {
        // merge inserts the row on the first save and overwrites it afterwards, because the id is
        // always the fixed one.
        EntityManagerDecorator.getInstance().transaction(em -> em.merge(new UserConfigurationEntity(deviceVersion)));
    }
}
