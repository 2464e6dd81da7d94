/*
 * The hardware generations the client can prepare data for. Each one decides how many pages of
 * eight channels the fixture editor offers, how long a lookup-table label may be on the device's
 * display, and the key sent to the repository with each uploaded fixture.
 */
package com.melsavia.gafferscontrol.application.userconfiguration.model;

public enum DeviceVersion {
    V1(1, 5, "gaffers-control-v1"),
    V2(2, 8, "gaffers-control-v2");

    private final int numberOfFixtureEditorPages;
    private final int lookupTableLabelLength;
    private final String apiKey;

    DeviceVersion(int numberOfFixtureEditorPages, int lookupTableLabelLength, String apiKey) {
        this.numberOfFixtureEditorPages = numberOfFixtureEditorPages;
        this.lookupTableLabelLength = lookupTableLabelLength;
        this.apiKey = apiKey;
    }

    public int getNumberOfFixtureEditorPages() {
        return numberOfFixtureEditorPages;
    }

    public int getLookupTableLabelLength() {
        return lookupTableLabelLength;
    }

    public String getApiKey() {
        return apiKey;
    }
}
