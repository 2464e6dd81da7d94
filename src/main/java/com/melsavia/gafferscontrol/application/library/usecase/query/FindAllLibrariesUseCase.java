/*
 * Loads every stored library and turns each into a query response, in the repository's order; the
 * local repository sorts by name. No device version filter is applied.
 */
package com.melsavia.gafferscontrol.application.library.usecase.query;

import com.melsavia.gafferscontrol.application.library.entity.LibraryEntity;
import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;

import java.util.List;
import java.util.stream.Collectors;

public class FindAllLibrariesUseCase {

    private final LibraryRepository libraryRepository;

    public FindAllLibrariesUseCase(LibraryRepository libraryRepository) {
        this.libraryRepository = libraryRepository;
    }

    public List<LibraryQueryResponse> apply() {
        return libraryRepository.findAll().stream().map(LibraryEntity::toQueryResponse).collect(Collectors.toList());
    }
}
