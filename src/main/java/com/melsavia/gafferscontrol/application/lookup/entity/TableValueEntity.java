/*
 * One labelled row of a lookup table. Rows are stored with their table and, like it, never change
 * once built, so the table's hash stays valid.
 */
package com.melsavia.gafferscontrol.application.lookup.entity;

import com.melsavia.gafferscontrol.helpers.HashUtils;

import java.io.Serializable;
import java.security.MessageDigest;

import javax.persistence.Embeddable;

@Embeddable
public class TableValueEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private int value;

    public TableValueEntity() {
    }

    public TableValueEntity(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public void addHash(MessageDigest md) {
        HashUtils.addValue(md, text);
        HashUtils.addValue(md, value);
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
