/*
 * Same lookup as FindLibraryByIdUseCase, but for callers that need the library to exist: a missing
 * hash becomes a PersistenceException whose message names the hash.
 */
package com.melsavia.gafferscontrol.application.library.usecase.query;

import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;
import com.melsavia.gafferscontrol.application.storage.PersistenceException;

/**
 * Returns the stored library, and throws when there is none.
 */
public class GetLibraryByIdUseCase {

    private final LibraryRepository libraryRepository;

    public GetLibraryByIdUseCase(LibraryRepository libraryRepository) {
        this.libraryRepository = libraryRepository;
    }

    public LibraryQueryResponse apply(String hash) {
        return libraryRepository.find(hash).map(LibraryEntity::toQueryResponse)
                .orElseThrow(() -> new PersistenceException("No library with the hash " + hash));
    }
}
