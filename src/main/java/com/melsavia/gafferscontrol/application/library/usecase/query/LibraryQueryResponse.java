/*
 * Read-only snapshot of a library, handed out by the query use cases; every field is set once in
 * the constructor. The fixture list and date are kept as given, not copied, so a change made by
 * one holder is seen by the others.
 */
package com.melsavia.gafferscontrol.application.library.usecase.query;

import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import java.util.Date;
import java.util.List;

public class LibraryQueryResponse {

    private final String hash;
    private final String name;
    /**
     * Fixture responses, in the library's stored order.
     */
    private final List<FixtureQueryResponse> fixtures;
    private final DeviceVersion deviceVersion;
    private final Date dateCreated;

    public LibraryQueryResponse(String hash, String name, List<FixtureQueryResponse> fixtures, DeviceVersion deviceVersion, Date dateCreated) {
        this.hash = hash;
        this.name = name;
        this.fixtures = fixtures;
        this.deviceVersion = deviceVersion;
        this.dateCreated = dateCreated;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public List<FixtureQueryResponse> getFixtures() {
        return fixtures;
    }

    public DeviceVersion getDeviceVersion() {
        return deviceVersion;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
