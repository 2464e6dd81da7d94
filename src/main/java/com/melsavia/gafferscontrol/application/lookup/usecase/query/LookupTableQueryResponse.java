/*
 * Read-only view of a stored lookup table. It holds the hash, name, symmetric flag, rows and
 * creation date exactly as passed to the constructor.
 */
package com.melsavia.gafferscontrol.application.lookup.usecase.query;

import java.util.Date;
import java.util.List;

public class LookupTableQueryResponse {

    private final String hash;
    private final String name;
    private final boolean symmetric;
    private final List<TableValueQueryResponse> values;
    private final Date dateCreated;

    public LookupTableQueryResponse(String hash, String name, boolean symmetric, List<TableValueQueryResponse> values, Date dateCreated) {
        this.hash = hash;
        this.name = name;
        this.symmetric = symmetric;
        this.values = values;
        this.dateCreated = dateCreated;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public boolean isSymmetric() {
        return symmetric;
    }

    public List<TableValueQueryResponse> getValues() {
        return values;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
