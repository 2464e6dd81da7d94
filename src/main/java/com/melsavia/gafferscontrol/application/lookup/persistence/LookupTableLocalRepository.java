/*
 * Keeps lookup tables keyed by hash, each public call in its own transaction. store is static so
 * callers that already hold an EntityManager can reuse it, and it returns the instance they must
 * link to.
 */
package com.melsavia.gafferscontrol.application.lookup.persistence;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.helpers.EntityManagerDecorator;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

public class LookupTableLocalRepository implements LookupTableRepository {

    /**
     * Tables never change once hashed, so a table whose hash is stored already is the stored one.
     */
    public static TableEntity store(EntityManager em, TableEntity table) {
        // If the hash is already stored, the given instance is dropped and the stored one is
        // returned. For example, saving the same table twice leaves one row.
        TableEntity stored = em.find(TableEntity.class, table.getHash());
        if (stored != null) {
            return stored;
        }
        em.persist(table);
        return table;
    }

    @Override
    public Optional<TableEntity> find(String hash) {
        return EntityManagerDecorator.getInstance().transaction(em -> Optional.ofNullable(em.find(TableEntity.class, hash)));
    }

    @Override
    public List<TableEntity> findAll() {
        return EntityManagerDecorator.getInstance().transaction(em ->
                em.createQuery("select t from TableEntity t order by t.name", TableEntity.class).getResultList());
    }

    @Override
    public void save(TableEntity table) {
        EntityManagerDecorator.getInstance().transaction(em -> store(em, table));
    }

    @Override
    public void delete(String hash) {
        EntityManagerDecorator.getInstance().transaction(em -> {
            TableEntity table = em.find(TableEntity.class, hash);
            if (table != null) {
                em.remove(table);
            }
            // The returned value only serves as the transaction's result; delete ignores it.
            return table;
        });
    }
}
