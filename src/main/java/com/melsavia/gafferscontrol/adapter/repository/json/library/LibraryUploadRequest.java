/*
 * Describes a library to upload: its name, whether the repository should make it public, and the
 * hashes of the fixtures it holds, which toJson sends as a "fixtures" array.
 */
package com.melsavia.gafferscontrol.adapter.repository.json.library;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryUploadRequest {

    private final boolean makePublic;
    private final String name;
    private final List<String> fixtureHashes;

    public LibraryUploadRequest(boolean makePublic, String name, List<String> fixtureHashes) {
        this.makePublic = makePublic;
        this.name = name;
        this.fixtureHashes = fixtureHashes;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() {
        return new JSONObject().put("public", makePublic).put("name", name).put("fixtures", new JSONArray(fixtureHashes));
    }
}
