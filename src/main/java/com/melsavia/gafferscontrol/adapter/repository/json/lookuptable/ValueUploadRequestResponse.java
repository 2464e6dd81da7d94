/*
 * One entry of a lookup table, a text label and its integer value. The table request calls its
 * package-private toJson when it builds the "values" array.
 */
package com.melsavia.gafferscontrol.adapter.repository.json.lookuptable;

import org.json.JSONObject;

public class ValueUploadRequestResponse {

    private final String text;
    private final int value;

    public ValueUploadRequestResponse(String text, int value) {
        this.text = text;
        this.value = value;
    }

    JSONObject toJson() {
        return new JSONObject().put("text", text).put("value", value);
    }
}
