/*
 * One row of a lookup table as handed out: its text label and integer value.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.query;

public class TableValueQueryResponse {

    private final String text;
    private final int value;

    public TableValueQueryResponse(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
