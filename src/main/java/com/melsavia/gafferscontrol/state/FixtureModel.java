/*
 * Holds a fixture for the editor and repository tasks and converts it in both directions: from the
 * stored query response, channel by channel, and into either of two save commands. Channels sit in
 * a fixed slot array where null marks an empty slot. That null is carried through every conversion
 * rather than compacted, so slot positions never shift.
 */
package com.melsavia.gafferscontrol.state;

import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveChannelCommand;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveDownloadedFixtureCommand;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import java.util.Arrays;
import java.util.Date;

/**
 * A fixture as the editor and the repository tasks hold it. Empty channel slots are null.
 */
public class FixtureModel {

    private final String hash;
    private final String name;
    private final String manufacturer;
    private final int channelCount;
    private final String userNotes;
    private final DeviceVersion deviceVersion;
    /**
     * A slot array, not a compact list: a channel's index is its place in the editor, and
     * JsonReader fills it by position.
     */
    private final ChannelModel[] mappedChannels;
    private final Date dateCreated;

    public FixtureModel(String hash, String name, String manufacturer, int channelCount, String userNotes, DeviceVersion deviceVersion, ChannelModel[] mappedChannels, Date dateCreated) {
        this.hash = hash;
        this.name = name;
        this.manufacturer = manufacturer;
        this.channelCount = channelCount;
        this.userNotes = userNotes;
        this.deviceVersion = deviceVersion;
        this.mappedChannels = mappedChannels;
        this.dateCreated = dateCreated;
    }

    /**
     * Each stored channel is converted together with its lookup table, and null slots stay null,
     * so the array length and positions match the response.
     */
    public static FixtureModel fromQueryResponse(FixtureQueryResponse fixture) {
        ChannelModel[] channels = Arrays.stream(fixture.getMappedChannels())
                .map(c -> c == null ? null : ChannelModel.fromQueryResponse(c)).toArray(ChannelModel[]::new);
        return new FixtureModel(fixture.getHash(), fixture.getName(), fixture.getManufacturer(), fixture.getChannelCount(),
                fixture.getUserNotes(), fixture.getDeviceVersion(), channels, fixture.getDateCreated());
    }

    /**
     * Every channel and its lookup table are built for the same device version; empty slots stay
     * null.
     */
    public static SaveChannelCommand[] toSaveChannelCommand(ChannelModel[] channels, DeviceVersion deviceVersion) {
        return Arrays.stream(channels).map(c -> c == null ? null : c.toSaveCommand(deviceVersion)).toArray(SaveChannelCommand[]::new);
    }

    /**
     * Passes the fixture's own device version both to the channels and as the command's last
     * argument.
     */
    public SaveDownloadedFixtureCommand toSaveDownloadedCommand() {
        return new SaveDownloadedFixtureCommand(name, manufacturer, channelCount, userNotes,
                toSaveChannelCommand(mappedChannels, deviceVersion), dateCreated, deviceVersion);
    }

    /**
     * Passes null as the final argument, where toSaveDownloadedCommand passes the device version;
     * the channels' tables still get this fixture's version.
     */
    public SaveFixtureCommand toSaveCommand() {
        return new SaveFixtureCommand(name, manufacturer, channelCount, userNotes,
                toSaveChannelCommand(mappedChannels, deviceVersion), dateCreated, null);
    }

    /**
     * The hash doubles as the id, so getId and getHash give the same value.
     */
    public String getId() {
        return hash;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public int channelCount() {
        return channelCount;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public ChannelModel[] getMappedChannels() {
        return mappedChannels;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
