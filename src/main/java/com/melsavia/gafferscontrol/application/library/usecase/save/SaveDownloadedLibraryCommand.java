/*
 * Adds the creation date a downloaded library brings with it. LibraryEntity keeps this date
 * instead of stamping the current time, and a null date is stamped when the library is first
 * stored.
 */
package com.melsavia.gafferscontrol.application.library.usecase.save;

import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureCommand;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public class SaveDownloadedLibraryCommand extends SaveAsLibraryCommand {

    private final Date dateCreated;

    public SaveDownloadedLibraryCommand(String name, List<SaveFixtureCommand> fixtures, Date dateCreated) {
        super(name, fixtures);
        this.dateCreated = dateCreated;
    }

    public Optional<Date> getDateCreated() {
        return Optional.ofNullable(dateCreated);
    }
}
