/*
 * Looks the hash up in the repository and converts the entity to its query response, so callers
 * never receive the persistence entity; an unknown hash gives an empty Optional.
 */
package com.melsavia.gafferscontrol.application.library.usecase.query;

import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;

import java.util.Optional;

/**
 * Returns the stored library, or nothing when there is none.
 */
public class FindLibraryByIdUseCase {

    private final LibraryRepository libraryRepository;

    public FindLibraryByIdUseCase(LibraryRepository libraryRepository) {
        this.libraryRepository = libraryRepository;
    }

    public Optional<LibraryQueryResponse> apply(String hash) {
        return libraryRepository.find(hash).map(LibraryEntity::toQueryResponse);
    }
}
