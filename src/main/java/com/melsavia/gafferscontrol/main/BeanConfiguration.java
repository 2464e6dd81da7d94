/*
 * Builds the application's use cases and wires each one to a shared set of local repositories and
 * one remote repository client. Callers reach it through getInstance. Each repository is created
 * on first request and then reused, while most use-case methods return a new object on every call.
 * The get-selected-device-version use case is the exception: it is cached, so every library and
 * lookup-table save use case gets the same instance. Loading the class creates the remote client,
 * so LoginModalHandler.authenticate runs once, the first time anything touches BeanConfiguration.
 */
package com.melsavia.gafferscontrol.main;

import com.melsavia.gafferscontrol.adapter.repository.upload.RepositoryClient;
import com.melsavia.gafferscontrol.adapter.repository.upload.RepositoryClientFactory;
import com.melsavia.gafferscontrol.adapter.repository.upload.RepositoryUploadGateway;
import com.melsavia.gafferscontrol.adapters.gui.versionselection.DeviceVersionSelectionHandler;
import com.melsavia.gafferscontrol.application.fixture.persistence.FixtureLocalRepository;
import com.melsavia.gafferscontrol.application.fixture.persistence.FixtureRepository;
import com.melsavia.gafferscontrol.application.fixture.usecase.delete.DeleteFixtureUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FindAllFixturesUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FindFixtureUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FindFixturesForLookupTableUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.GetFixtureUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveAsFixtureUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveDownloadedFixtureUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureUseCase;
import com.melsavia.gafferscontrol.application.fixture.usecase.search.SearchFixtureUseCase;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryLocalRepository;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;
import com.melsavia.gafferscontrol.application.library.usecase.delete.DeleteLibraryUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.query.FindAllLibrariesUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.query.FindLibraryByIdUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.query.GetLibraryByIdUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveAsLibraryUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveDownloadedLibraryUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveLibraryUseCase;
import com.melsavia.gafferscontrol.application.library.usecase.usage.FindAllLibrariesWhoHaveTheGivenFixtureUseCase;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableLocalRepository;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;
import com.melsavia.gafferscontrol.application.lookup.usecase.list.FindAllLookupTablesUseCase;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.FindLookupTableUseCase;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.GetLookupTableUseCase;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveAsLookupTableUseCase;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveDownloadedLookupTableUseCase;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveLookupTableUseCase;
import com.melsavia.gafferscontrol.application.userconfiguration.persistence.ConfigurationLocalRepository;
import com.melsavia.gafferscontrol.application.userconfiguration.persistence.ConfigurationRepository;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.DeviceSelectionExistsInConfigurationUseCase;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.GetSelectedDeviceVersionInTheUserConfigurationUseCase;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.SaveSelectedDeviceVersionInTheUserConfigurationUseCase;
import com.melsavia.gafferscontrol.tools.LoginModalHandler;

/**
 * Lazily created singleton that builds the use-cases used in the application
 */
public final class BeanConfiguration {

    /**
     * Set only by getInstance, and the private constructor stops any other instance from existing,
     * so the synchronized instance methods below all lock on this one object.
     */
    private static BeanConfiguration instance;
    /**
     * The remote repository's base URL, set by the gafferscontrol.repository.url system property.
     * Declared before repositoryClient, which reads it while the class is initialized.
     */
    public static final String REPOSITORY_URL = System.getProperty("gafferscontrol.repository.url", "https://repository.example/api/");
    /**
     * A static initializer, evaluated when the class is first initialized and before getInstance
     * can return. The authenticate call therefore runs on whichever thread first uses
     * BeanConfiguration. If it throws, class initialization fails, and later accesses to the class
     * fail as well.
     */
    private static final RepositoryClient repositoryClient = RepositoryClientFactory.create(REPOSITORY_URL,
            LoginModalHandler.authenticate());
    /**
     * The four repository fields are static but are only read and written through synchronized
     * accessors on the singleton. These create each repository at most once and hand the same
     * object to every use case.
     */
    private static ConfigurationRepository configurationRepository;
    private static LibraryRepository libraryRepository;
    private static FixtureRepository fixtureRepository;
    private static LookupTableRepository lookupTableRepository;
    /**
     * Cached, unlike the other use cases, so every library and lookup-table save use case shares
     * one instance built on the configuration repository.
     */
    private static GetSelectedDeviceVersionInTheUserConfigurationUseCase getSelectedDeviceVersionInTheUserConfigurationUseCase;

    private BeanConfiguration() {
    }

    /**
     * @return Returns the singleton instance
     */
    public static synchronized BeanConfiguration getInstance() {
        // The method is synchronized on the class, so two threads calling at once cannot both see
        // null and build separate instances.
        if (instance == null) {
            instance = new BeanConfiguration();
        }
        return instance;
    }

    /**
     * Creates the configuration repository on the first call and returns that same object
     * afterwards. The lock stops two concurrent first calls from creating two repositories.
     */
    private synchronized ConfigurationRepository configurationRepository() {
        if (configurationRepository == null) {
            configurationRepository = new ConfigurationLocalRepository();
        }
        return configurationRepository;
    }

    /**
     * Same create-once rule as configurationRepository, applied to the fixture repository.
     */
    private synchronized FixtureRepository fixtureRepository() {
        if (fixtureRepository == null) {
            fixtureRepository = new FixtureLocalRepository();
        }
        return fixtureRepository;
    }

    /**
     * Same create-once rule, applied to the library repository.
     */
    private synchronized LibraryRepository libraryRepository() {
        if (libraryRepository == null) {
            libraryRepository = new LibraryLocalRepository();
        }
        return libraryRepository;
    }

    public SaveSelectedDeviceVersionInTheUserConfigurationUseCase saveSelectedDeviceVersionInTheUserConfigurationUseCase() {
        // A new use case on every call; only the repository behind it is shared.
        return new SaveSelectedDeviceVersionInTheUserConfigurationUseCase(configurationRepository());
    }


    /**
     * Use case for checking whether a selection already exists in the persistence
     *
     * @return The DeviceSelectionExistsInConfigurationUseCase use-case
     */
    public DeviceSelectionExistsInConfigurationUseCase deviceSelectionExistsInConfigurationUseCase() {
        return new DeviceSelectionExistsInConfigurationUseCase(configurationRepository());
    }

    /**
     * Use case for getting the selection from the DeviceSelection dialog and saving it
     *
     * @return The DeviceVersionSelectionHandler use-case
     */
    public DeviceVersionSelectionHandler deviceVersionSelectionHandler() {
        // Builds a fresh save use case for each handler, so handlers do not share that object,
        // though all of them write through the same configuration repository.
        return new DeviceVersionSelectionHandler(saveSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    /**
     * Use case for loading the device version that the user has
     *
     * @return The GetSelectedDeviceVersionInTheUserConfigurationUseCase use-case
     */
    public synchronized GetSelectedDeviceVersionInTheUserConfigurationUseCase
    getSelectedDeviceVersionInTheUserConfigurationUseCase() {
        // Created only on the first call. The nested configurationRepository call locks the same
        // object again, which Java monitors allow because they are re-entrant, so this does not
        // deadlock.
        if (getSelectedDeviceVersionInTheUserConfigurationUseCase == null) {
            getSelectedDeviceVersionInTheUserConfigurationUseCase =
                    new GetSelectedDeviceVersionInTheUserConfigurationUseCase(configurationRepository());
        }
        return getSelectedDeviceVersionInTheUserConfigurationUseCase;
    }

    /**
     * Use Case for creating a {@link com.melsavia.gafferscontrol.application.fixture.model.Fixture} into the persistence system
     *
     * @return The SaveFixtureUseCase use-case
     */
    public SaveFixtureUseCase saveFixtureUseCase() {
        // Needs the library and configuration repositories as well as the fixture one. Any of the
        // three accessors may create its repository here if this is its first use.
        return new SaveFixtureUseCase(fixtureRepository(), libraryRepository(), configurationRepository());
    }

    public SaveAsFixtureUseCase saveAsFixtureUseCase() {
        return new SaveAsFixtureUseCase(fixtureRepository(), configurationRepository());
    }

    public SaveDownloadedFixtureUseCase saveDownloadedFixtureUseCase() {
        return new SaveDownloadedFixtureUseCase(fixtureRepository());
    }

    /**
     * Use Case for obtaining a fixture by ID
     *
     * @return The GetFixtureUseCase use-case
     */
    public GetFixtureUseCase getFixtureUseCase() {
        return new GetFixtureUseCase(fixtureRepository());
    }

    public FindFixtureUseCase findFixtureUseCase() {
        return new FindFixtureUseCase(fixtureRepository());
    }

    /**
     * Use Case for listing the fixtures
     *
     * @return The FindAllFixturesUseCase use-case
     */
    public FindAllFixturesUseCase findAllFixturesUseCase() {
        return new FindAllFixturesUseCase(fixtureRepository(), configurationRepository());
    }

    public SearchFixtureUseCase searchFixtureUseCase() {
        return new SearchFixtureUseCase(fixtureRepository(), configurationRepository());
    }

    public FindAllLibrariesWhoHaveTheGivenFixtureUseCase findAllLibrariesWhoHaveTheGivenFixtureUseCase() {
        // Built on the library and configuration repositories only; no fixture repository is
        // passed in.
        return new FindAllLibrariesWhoHaveTheGivenFixtureUseCase(libraryRepository(), configurationRepository());
    }


    public DeleteFixtureUseCase getDeleteFixtureUseCase() {
        // Receives the library repository alongside the fixture repository.
        return new DeleteFixtureUseCase(fixtureRepository(), libraryRepository());
    }

    public GetLibraryByIdUseCase getLibraryUseCase() {
        return new GetLibraryByIdUseCase(libraryRepository());
    }

    public FindLibraryByIdUseCase findLibraryUseCase() {
        return new FindLibraryByIdUseCase(libraryRepository());
    }

    public SaveLibraryUseCase saveLibraryUseCase() {
        // Gets the cached device-version use case, so this and the other library and lookup-table
        // save use cases read the selection through one shared object.
        return new SaveLibraryUseCase(libraryRepository(), getSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    public SaveAsLibraryUseCase saveAsLibraryUseCase() {
        return new SaveAsLibraryUseCase(libraryRepository(), getSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    public SaveDownloadedLibraryUseCase saveDownloadedLibraryUseCase() {
        return new SaveDownloadedLibraryUseCase(libraryRepository(), getSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    /**
     * Public, unlike the other repository accessors, so code outside this class can get the shared
     * lookup-table repository directly. It follows the same create-once rule.
     */
    public synchronized LookupTableRepository lookupTableRepository() {
        if (lookupTableRepository == null) {
            lookupTableRepository = new LookupTableLocalRepository();
        }
        return lookupTableRepository;
    }

    public GetLookupTableUseCase getLookupTableUseCase() {
        return new GetLookupTableUseCase(lookupTableRepository());
    }

    public FindLookupTableUseCase findLookupTableUseCase() {
        return new FindLookupTableUseCase(lookupTableRepository());
    }

    public SaveLookupTableUseCase saveLookupTableUseCase() {
        // Also receives the fixture repository, which the other lookup-table save use cases here
        // are not given.
        return new SaveLookupTableUseCase(lookupTableRepository(), fixtureRepository(), getSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    public SaveAsLookupTableUseCase saveAsLookupTableUseCase() {
        return new SaveAsLookupTableUseCase(lookupTableRepository(), getSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    public SaveDownloadedLookupTableUseCase saveDownloadedLookupTableUseCase() {
        return new SaveDownloadedLookupTableUseCase(lookupTableRepository(), getSelectedDeviceVersionInTheUserConfigurationUseCase());
    }

    public FindFixturesForLookupTableUseCase findFixturesForLookupTableUseCase() {
        // Reads from the fixture repository and does not touch the lookup-table repository,
        // despite its name.
        return new FindFixturesForLookupTableUseCase(fixtureRepository());
    }

    public FindAllLookupTablesUseCase findAllLookupTablesUseCase() {
        return new FindAllLookupTablesUseCase(lookupTableRepository());
    }

    public DeleteLibraryUseCase deleteLibraryUseCase() {
        return new DeleteLibraryUseCase(libraryRepository());
    }

    public FindAllLibrariesUseCase findAllLibrariesUseCase() {
        return new FindAllLibrariesUseCase(libraryRepository());
    }

    public RepositoryUploadGateway repositoryUploadGateway() {
        // Each call returns a new gateway, but every gateway wraps the same static client created
        // when the class was loaded.
        return new RepositoryUploadGateway(repositoryClient);
    }
}
