/*
 * Holds one row of a lookup table for saving: the label text and the integer value it maps to,
 * copied from TableValueQueryResponse by LookupTableModel.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.save;

public class SaveTableValueCommand {

    private final String text;
    private final int value;

    public SaveTableValueCommand(String text, int value) {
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
