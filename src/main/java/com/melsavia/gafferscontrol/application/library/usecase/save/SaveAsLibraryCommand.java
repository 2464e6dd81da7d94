/*
 * Stores a library as a new copy. The download and save commands extend it with the fields their
 * flows add.
 */
package com.melsavia.gafferscontrol.application.library.usecase.save;

import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureCommand;

import java.util.List;

public class SaveAsLibraryCommand {

    private final String name;
    private final List<SaveFixtureCommand> fixtures;

    public SaveAsLibraryCommand(String name, List<SaveFixtureCommand> fixtures) {
        this.name = name;
        this.fixtures = fixtures;
    }

    public String getName() {
        return name;
    }

    public List<SaveFixtureCommand> getFixtures() {
        return fixtures;
    }
}
