/*
 * Asks the repository for every library linked to the fixture hash and converts each to a
 * response. It keeps only those whose device version equals the configured one.
 */
package com.melsavia.gafferscontrol.application.library.usecase.usage;

import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;
import com.melsavia.gafferscontrol.application.library.usecase.query.LibraryQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.userconfiguration.persistence.ConfigurationRepository;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the libraries of the user's device version that hold the given fixture.
 */
public class FindAllLibrariesWhoHaveTheGivenFixtureUseCase {

    private final LibraryRepository libraryRepository;
    private final ConfigurationRepository configurationRepository;

    public FindAllLibrariesWhoHaveTheGivenFixtureUseCase(LibraryRepository libraryRepository, ConfigurationRepository configurationRepository) {
        this.libraryRepository = libraryRepository;
        this.configurationRepository = configurationRepository;
    }

    public List<LibraryQueryResponse> apply(String fixtureHash) {
        // With no version configured, V1 is assumed, the same default LibraryEntity gives a
        // library without a version. For example, a user with no configuration sees only V1
        // libraries.
        DeviceVersion deviceVersion = configurationRepository.loadDeviceVersion().orElse(DeviceVersion.V1);
        // Filtering happens after conversion, so libraries of other versions are still loaded and
        // converted.
        return libraryRepository.findAllHoldingFixture(fixtureHash).stream().map(LibraryEntity::toQueryResponse)
                .filter(library -> library.getDeviceVersion() == deviceVersion).collect(Collectors.toList());
    }
}
