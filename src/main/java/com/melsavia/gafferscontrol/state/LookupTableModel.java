/*
 * Holds a lookup table as an immutable value for the GUI and repository tasks. It is built from a
 * stored query response or from JSON, and turned into a save command when its owning channel is
 * saved.
 */
package com.melsavia.gafferscontrol.state;

import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.TableValueQueryResponse;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveTableValueCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A lookup table as the GUI and the repository tasks hold it; ordered by name, then hash.
 */
public class LookupTableModel implements Comparable<LookupTableModel> {

    private final String hash;
    private final String name;
    private final boolean symmetric;
    private final List<TableValueQueryResponse> values;
    private final Date dateCreated;
    /**
     * Chosen by whoever builds the model; ChannelModel and JsonReader both pass false.
     */
    private final boolean dirty;

    public LookupTableModel(String hash, String name, boolean symmetric, List<TableValueQueryResponse> values, Date dateCreated, boolean dirty) {
        this.hash = hash;
        this.name = name;
        this.symmetric = symmetric;
        this.values = values;
        this.dateCreated = dateCreated;
        this.dirty = dirty;
    }

    public static LookupTableModel fromQueryResponse(LookupTableQueryResponse response, boolean dirty) {
        return new LookupTableModel(response.getHash(), response.getName(), response.isSymmetric(), response.getValues(), response.getDateCreated(), dirty);
    }

    /**
     * Copies each row into a SaveTableValueCommand in list order and gives null as the
     * previous-version hash, so SaveLookupTableUseCase deletes nothing on this path.
     */
    SaveLookupTableCommand toSaveCommand(DeviceVersion deviceVersion) {
        return new SaveLookupTableCommand(name, symmetric,
                values.stream().map(v -> new SaveTableValueCommand(v.getText(), v.getValue())).collect(Collectors.toList()),
                dateCreated, null, deviceVersion);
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

    @Override
    public int compareTo(LookupTableModel other) {
        // String.valueOf turns a null name or hash into "null", so comparing never throws.
        // Example: two tables both named "Dim" fall through to their hashes, and "a1" sorts before
        // "b2".
        int byName = String.valueOf(name).compareTo(String.valueOf(other.name));
        return byName != 0 ? byName : String.valueOf(hash).compareTo(String.valueOf(other.hash));
    }

    @Override
    public String toString() {
        // Unlike compareTo, a null name is returned as null here.
        return name;
    }
}
