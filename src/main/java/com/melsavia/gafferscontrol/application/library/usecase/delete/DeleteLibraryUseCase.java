/*
 * Deletes the library with the given hash through the repository. The local repository does
 * nothing for an unknown hash.
 */
package com.melsavia.gafferscontrol.application.library.usecase.delete;

import com.melsavia.gafferscontrol.application.library.persistence.LibraryRepository;

public class DeleteLibraryUseCase {

    private final LibraryRepository libraryRepository;

    public DeleteLibraryUseCase(LibraryRepository libraryRepository) {
        this.libraryRepository = libraryRepository;
    }

    public void apply(String hash) {
        libraryRepository.delete(hash);
    }
}
