/*
 * Stores, lists, finds and deletes lookup tables by their hash.
 */
package com.melsavia.gafferscontrol.application.lookup.persistence;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;

import java.util.List;
import java.util.Optional;

public interface LookupTableRepository {

    Optional<TableEntity> find(String hash);

    List<TableEntity> findAll();

    void save(TableEntity table);

    void delete(String hash);
}
