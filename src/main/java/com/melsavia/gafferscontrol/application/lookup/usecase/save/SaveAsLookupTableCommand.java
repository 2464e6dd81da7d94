/*
 * Stores a lookup table as a new copy. The download and save commands extend it with the fields
 * their flows add.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

import java.util.List;

public class SaveAsLookupTableCommand {

    private final String name;
    private final boolean symmetric;
    private final List<SaveTableValueCommand> values;

    public SaveAsLookupTableCommand(String name, boolean symmetric, List<SaveTableValueCommand> values) {
        this.name = name;
        this.symmetric = symmetric;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public boolean isSymmetric() {
        return symmetric;
    }

    public List<SaveTableValueCommand> getValues() {
        return values;
    }
}
