/*
 * Stores libraries through the shared EntityManagerDecorator, with one transaction per public
 * call. Storing first swaps each fixture for its stored instance, then persists or merges the
 * library under its hash. save removes the previous version in the same transaction when the hash
 * has changed. replaceFixture rebuilds each library that holds a fixture and saves it over the old
 * one.
 */
package com.melsavia.gafferscontrol.application.library.persistence;

import com.melsavia.gafferscontrol.application.fixture.entity.FixtureEntity;
import com.melsavia.gafferscontrol.application.fixture.persistence.FixtureLocalRepository;
import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;
import com.melsavia.gafferscontrol.helpers.EntityManagerDecorator;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

public class LibraryLocalRepository implements LibraryRepository {

    private static LibraryEntity store(EntityManager em, LibraryEntity library) {
        // Fixtures are stored before the library, so the links point at their stored rows.
        library.getFixtures().replaceAll(fixture -> FixtureLocalRepository.store(em, fixture));
        return EntityManagerDecorator.persistOrMerge(em, library, library.getHash());
    }

    private static void remove(EntityManager em, String hash) {
        LibraryEntity library = em.find(LibraryEntity.class, hash);
        if (library != null) {
            em.remove(library);
            // Flushing sends the delete to the database before the caller continues in the same
            // transaction.
            em.flush();
        }
    }

    @Override
    public Optional<LibraryEntity> find(String hash) {
        return EntityManagerDecorator.getInstance().transaction(em -> Optional.ofNullable(em.find(LibraryEntity.class, hash)));
    }

    @Override
    public List<LibraryEntity> findAll() {
        return EntityManagerDecorator.getInstance().transaction(em ->
                em.createQuery("select l from LibraryEntity l order by l.name", LibraryEntity.class).getResultList());
    }

    @Override
    public List<LibraryEntity> findAllHoldingFixture(String fixtureHash) {
        return EntityManagerDecorator.getInstance().transaction(em -> em.createQuery(
                "select distinct l from LibraryEntity l join l.fixtures f where f.hash = :hash", LibraryEntity.class)
                .setParameter("hash", fixtureHash)
                .getResultList());
    }

    @Override
    public void save(LibraryEntity library, String previousVersionHash) {
        EntityManagerDecorator.getInstance().transaction(em -> {
            // When the hash is unchanged the row is only merged; removing it first would delete
            // the library being saved.
            if (previousVersionHash != null && !previousVersionHash.equals(library.getHash())) {
                remove(em, previousVersionHash);
            }
            return store(em, library);
        });
    }

    @Override
    public void saveAs(LibraryEntity library) {
        EntityManagerDecorator.getInstance().transaction(em -> store(em, library));
    }

    @Override
    public void delete(String hash) {
        EntityManagerDecorator.getInstance().transaction(em -> {
            remove(em, hash);
            return hash;
        });
    }

    @Override
    public void replaceFixture(String fixtureHash, FixtureEntity replacement) {
        for (LibraryEntity library : findAllHoldingFixture(fixtureHash)) {
            // Each library is saved in its own transaction, with its old hash passed so the old
            // row is dropped.
            save(library.withFixtureReplaced(fixtureHash, replacement), library.getHash());
        }
    }
}
