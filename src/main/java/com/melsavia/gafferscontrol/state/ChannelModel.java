/*
 * Converts a fixture channel between the query response read from the store and the save command
 * written back, holding it in between as an immutable value with a JavaFX color. The color travels
 * as three 0–255 integers on both sides and as a Color in between. The channel's lookup table, if
 * any, is converted along with it.
 */
package com.melsavia.gafferscontrol.state;

import com.melsavia.gafferscontrol.application.fixture.usecase.query.ChannelQueryResponse;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveChannelCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;

import javafx.scene.paint.Color;

/**
 * One channel of a fixture as the editor holds it; the table is null when the channel has none.
 */
public class ChannelModel {

    private final String name;
    private final int address;
    private final boolean highRes;
    private final boolean dimmable;
    private final boolean pushable;
    private final Color color;
    private final LookupTableModel table;

    public ChannelModel(String name, int address, boolean highRes, boolean dimmable, boolean pushable, Color color, LookupTableModel table) {
        this.name = name;
        this.address = address;
        this.highRes = highRes;
        this.dimmable = dimmable;
        this.pushable = pushable;
        this.color = color;
        this.table = table;
    }

    /**
     * The nested table is built with dirty set to false; a channel without a table keeps null.
     */
    static ChannelModel fromQueryResponse(ChannelQueryResponse channel) {
        return new ChannelModel(channel.getName(), channel.getAddress(), channel.isHighRes(), channel.isDimmable(), channel.isPushable(),
                Color.rgb(channel.getColorRed(), channel.getColorGreen(), channel.getColorBlue()),
                channel.getTable() == null ? null : LookupTableModel.fromQueryResponse(channel.getTable(), false));
    }

    /**
     * The device version is handed down to the table's save command, and a null table stays null.
     */
    SaveChannelCommand toSaveCommand(DeviceVersion deviceVersion) {
        return new SaveChannelCommand(name, address, highRes, dimmable, pushable,
                toByte(color.getRed()), toByte(color.getGreen()), toByte(color.getBlue()),
                table == null ? null : table.toSaveCommand(deviceVersion));
    }

    /**
     * Maps a Color component in 0.0–1.0 back to 0–255. Rounding rather than truncating keeps the
     * round trip exact: Color.rgb(128, …) stores 128/255, which times 255 may land just under 128
     * and would truncate to 127. Likewise 0.5 gives 127.5, which rounds to 128.
     */
    private static int toByte(double colorPart) {
        return (int) Math.round(colorPart * 255);
    }

    public String getName() {
        return name;
    }

    public int getAddress() {
        return address;
    }

    public boolean isHighRes() {
        return highRes;
    }

    public boolean isDimmable() {
        return dimmable;
    }

    public boolean isPushable() {
        return pushable;
    }

    public Color getColor() {
        return color;
    }

    public LookupTableModel getTable() {
        return table;
    }
}
