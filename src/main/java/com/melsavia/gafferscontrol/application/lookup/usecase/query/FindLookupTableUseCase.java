/*
 * Converts the entity found for the hash into a query response. An unknown hash gives an empty
 * Optional, not an error.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.query;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;

import java.util.Optional;

/**
 * Returns the stored lookup table, or nothing when there is none.
 */
public class FindLookupTableUseCase {

    private final LookupTableRepository lookupTableRepository;

    public FindLookupTableUseCase(LookupTableRepository lookupTableRepository) {
        this.lookupTableRepository = lookupTableRepository;
    }

    public Optional<LookupTableQueryResponse> apply(String hash) {
        return lookupTableRepository.find(hash).map(TableEntity::toQueryResponse);
    }
}
