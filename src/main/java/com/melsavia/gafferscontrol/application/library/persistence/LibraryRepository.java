package com.melsavia.gafferscontrol.application.library.persistence;

import com.melsavia.gafferscontrol.application.fixture.entity.FixtureEntity;
import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;

import java.util.List;
import java.util.Optional;

public interface LibraryRepository {

    Optional<LibraryEntity> find(String hash);

    List<LibraryEntity> findAll();

    List<LibraryEntity> findAllHoldingFixture(String fixtureHash);

    /**
     * Stores the library in place of its previous version, when there is one.
     */
    void save(LibraryEntity library, String previousVersionHash);

    void saveAs(LibraryEntity library);

    void delete(String hash);

    /**
     * Replaces the fixture in every library that holds it, or takes it out when the replacement
     * is null. Each such library gets a new hash and takes the place of the old one.
     */
    void replaceFixture(String fixtureHash, FixtureEntity replacement);
}
