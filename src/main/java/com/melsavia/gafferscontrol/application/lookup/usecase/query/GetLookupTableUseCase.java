/*
 * Same lookup as FindLookupTableUseCase, but for callers that need the table: a missing hash
 * raises a PersistenceException whose message includes the hash.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.query;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;
import com.melsavia.gafferscontrol.application.storage.PersistenceException;

/**
 * Returns the stored lookup table, and throws when there is none.
 */
public class GetLookupTableUseCase {

    private final LookupTableRepository lookupTableRepository;

    public GetLookupTableUseCase(LookupTableRepository lookupTableRepository) {
        this.lookupTableRepository = lookupTableRepository;
    }

    public LookupTableQueryResponse apply(String hash) {
        return lookupTableRepository.find(hash).map(TableEntity::toQueryResponse)
                .orElseThrow(() -> new PersistenceException("No lookup table with the hash " + hash));
    }
}
