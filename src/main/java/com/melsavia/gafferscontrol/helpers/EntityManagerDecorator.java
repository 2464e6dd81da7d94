/*
 * Holds the one EntityManager of the program over the local store, an H2 database in the folder
 * named by the system property gafferscontrol.db.dir (by default .gafferscontrol in the user's
 * home). Every repository call runs through transaction, one at a time, and is committed at once;
 * a failure is rolled back and reported as a PersistenceException.
 */
package com.melsavia.gafferscontrol.helpers;

import com.melsavia.gafferscontrol.application.storage.PersistenceException;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class EntityManagerDecorator {

    public static final String DATABASE_DIRECTORY_PROPERTY = "gafferscontrol.db.dir";
    private static final String PERSISTENCE_UNIT = "gafferscontrol";

    private static EntityManagerDecorator instance;

    private final EntityManagerFactory entityManagerFactory;
    private final EntityManager entityManager;

    private EntityManagerDecorator() {
        String directory = System.getProperty(DATABASE_DIRECTORY_PROPERTY,
                Paths.get(System.getProperty("user.home"), ".gafferscontrol").toString());
        entityManagerFactory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT,
                Map.of("javax.persistence.jdbc.url", "jdbc:h2:file:" + Paths.get(directory, "gafferscontrol").toAbsolutePath()
                        // The entities name columns after words that H2 reserves.
                        + ";NON_KEYWORDS=SYMMETRIC,VALUE"));
        entityManager = entityManagerFactory.createEntityManager();
    }

    public static synchronized EntityManagerDecorator getInstance() {
        if (instance == null) {
            instance = new EntityManagerDecorator();
        }
        return instance;
    }

    /**
     * Runs the work in a transaction of its own. The persistence context is cleared afterwards,
     * so what the work returns is detached and the next call reads the store afresh.
     */
    public synchronized <T> T transaction(Function<EntityManager, T> work) {
        try {
            entityManager.getTransaction().begin();
            T result = work.apply(entityManager);
            entityManager.getTransaction().commit();
            return result;
        } catch (RuntimeException e) {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            throw e instanceof PersistenceException ? e : new PersistenceException("Failed to persist", e);
        } finally {
            entityManager.clear();
        }
    }

    /**
     * Inserts a new entity, which then is the managed one, or copies it onto the stored one of
     * the same id.
     */
    public static <T> T persistOrMerge(EntityManager em, T entity, Object id) {
        if (em.find(entity.getClass(), id) == null) {
            em.persist(entity);
            return entity;
        }
        return em.merge(entity);
    }

    public synchronized void onCloseTransaction() {
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().commit();
        }
    }

    public void onCloseApplication() {
        synchronized (EntityManagerDecorator.class) {
            entityManager.close();
            entityManagerFactory.close();
            instance = null;
        }
    }
}
