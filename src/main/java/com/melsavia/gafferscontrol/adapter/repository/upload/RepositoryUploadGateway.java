/*
 * Turns each kind of upload request into JSON and posts it to its v2 path, all through one
 * repository client. Hashes already returned are kept, so an equal request reuses its hash instead
 * of posting again.
 */
package com.melsavia.gafferscontrol.adapter.repository.upload;

import com.melsavia.gafferscontrol.adapter.repository.json.fixture.FixtureUploadRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.library.LibraryUploadRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.lookuptable.LookupTableUploadRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads items and returns the hashes the repository gives them. An item already sent since the
 * last clearCache, such as a table that several channels share, is not sent again.
 */
public class RepositoryUploadGateway {

    private final RepositoryClient repositoryClient;
    private final Map<String, String> uploadedHashes = new HashMap<>();

    public RepositoryUploadGateway(RepositoryClient repositoryClient) {
        this.repositoryClient = repositoryClient;
    }

    public String uploadLookupTables(LookupTableUploadRequest table) {
        return upload("v2/lookup-tables", table.toJson());
    }

    public String uploadFixtures(FixtureUploadRequest fixture) {
        return upload("v2/fixtures", fixture.toJson());
    }

    public String uploadLibraries(LibraryUploadRequest library) {
        return upload("v2/libraries", library.toJson());
    }

    public void clearCache() {
        uploadedHashes.clear();
    }

    private String upload(String path, JSONObject item) {
        // The key joins the path and the item's serialised JSON. Items of different kinds with the
        // same JSON stay apart, and two items share a hash only when their text matches.
        String key = path + item;
        String hash = uploadedHashes.get(key);
        if (hash == null) {
            // A failed post throws before put, so nothing is cached for it and the next call tries
            // again.
            hash = repositoryClient.post(path, item);
            uploadedHashes.put(key, hash);
        }
        return hash;
    }
}
