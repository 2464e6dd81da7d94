/*
 * Describes a lookup table to upload: its name, symmetric and public flags, and its text and value
 * entries. toJson builds each entry through the entry's own toJson and collects them, in list
 * order, under "values".
 */
package com.melsavia.gafferscontrol.adapter.repository.json.lookuptable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookupTableUploadRequest {

    private final String name;
    private final boolean symmetric;
    private final boolean makePublic;
    private final List<ValueUploadRequestResponse> values;

    public LookupTableUploadRequest(String name, boolean symmetric, boolean makePublic, List<ValueUploadRequestResponse> values) {
        this.name = name;
        this.symmetric = symmetric;
        this.makePublic = makePublic;
        this.values = values;
    }

    public JSONObject toJson() {
        JSONArray valuesJson = new JSONArray();
        // An empty values list gives an empty "values" array, not a missing key.
        values.forEach(v -> valuesJson.put(v.toJson()));
        return new JSONObject().put("name", name).put("symmetric", symmetric).put("public", makePublic).put("values", valuesJson);
    }
}
