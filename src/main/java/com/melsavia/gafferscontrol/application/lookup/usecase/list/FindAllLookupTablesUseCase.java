/*
 * Loads all stored lookup tables and converts each to a query response, in the repository's order;
 * the local repository sorts by name. Entities never leave the use case.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.list;

import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.persistence.LookupTableRepository;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;

import java.util.List;
import java.util.stream.Collectors;

public class FindAllLookupTablesUseCase {

    private final LookupTableRepository lookupTableRepository;

    public FindAllLookupTablesUseCase(LookupTableRepository lookupTableRepository) {
        this.lookupTableRepository = lookupTableRepository;
    }

    public List<LookupTableQueryResponse> apply() {
        return lookupTableRepository.findAll().stream().map(TableEntity::toQueryResponse).collect(Collectors.toList());
    }
}
