/*
 * Adds the hash of the version being overwritten. Because this extends the download command,
 * LibraryEntity keeps its date, and the repository's save removes the old row when the hash
 * differs.
 */
package com.melsavia.gafferscontrol.application.library.usecase.save;

import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureCommand;

import java.util.Date;
import java.util.List;

public class SaveLibraryCommand extends SaveDownloadedLibraryCommand {

    private final String previousVersionHash;

    public SaveLibraryCommand(String name, List<SaveFixtureCommand> fixtures, Date dateCreated, String previousVersionHash) {
        super(name, fixtures, dateCreated);
        this.previousVersionHash = previousVersionHash;
    }

    public String getPreviousVersionHash() {
        return previousVersionHash;
    }
}
