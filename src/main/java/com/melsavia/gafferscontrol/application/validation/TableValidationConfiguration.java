/*
 * Validation settings for lookup tables: the most rows (steps) a table may hold.
 */
package com.melsavia.gafferscontrol.application.validation;

public class TableValidationConfiguration {

    private static final int DEFAULT_MAXIMUM_STEPS = 64;

    private final int maximumSteps;

    public TableValidationConfiguration() {
        this(DEFAULT_MAXIMUM_STEPS);
    }

    public TableValidationConfiguration(int maximumSteps) {
        this.maximumSteps = maximumSteps;
    }

    public int getMaximumSteps() {
        return maximumSteps;
    }
}
