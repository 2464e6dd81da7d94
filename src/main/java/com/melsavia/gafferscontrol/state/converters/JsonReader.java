/*
 * Builds models from JSON objects: a lookup table from its name, symmetry flag and rows, a fixture
 * from its device key and positioned channels, and a library from its name and date. Missing
 * required fields make the org.json getters throw, while the hash, notes and creation date may be
 * absent.
 */
package com.melsavia.gafferscontrol.state.converters;

import com.melsavia.gafferscontrol.application.lookup.usecase.query.TableValueQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.state.ChannelModel;
import com.melsavia.gafferscontrol.state.FixtureModel;
import com.melsavia.gafferscontrol.state.LibraryModel;
import com.melsavia.gafferscontrol.state.LookupTableModel;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the items the remote repository serves into models. A channel carries its position in
 * the fixture's slots and, when it has one, its lookup table in full.
 */
public class JsonReader {

    /**
     * Channel slots per editor page. Multiplied by the device's page count, this gives the slot
     * array length: 8 for V1 and 16 for V2.
     */
    private static final int NUMBER_OF_CHANNELS_PER_PAGE = 8;

    public static LookupTableModel createTable(JSONObject json) {
        List<TableValueQueryResponse> values = new ArrayList<>();
        // Each entry must be an object with text and value, or the cast or a getter throws.
        for (Object value : json.getJSONArray("values")) {
            JSONObject valueJson = (JSONObject) value;
            values.add(new TableValueQueryResponse(valueJson.getString("text"), valueJson.getInt("value")));
        }
        // A missing hash becomes null, and the table is marked not dirty.
        return new LookupTableModel(json.optString("hash", null), json.getString("name"), json.getBoolean("symmetric"),
                values, readDate(json), false);
    }

    public static FixtureModel createFixture(JSONObject json) {
        String apiKey = json.getString("device");
        // Matches the device key against each DeviceVersion's apiKey; an unknown key fails the
        // whole fixture with an IllegalArgumentException.
        DeviceVersion deviceVersion = Arrays.stream(DeviceVersion.values())
                .filter(v -> v.getApiKey().equals(apiKey)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown device " + apiKey));

        // Slots that no channel names stay null, meaning empty.
        ChannelModel[] channels = new ChannelModel[deviceVersion.getNumberOfFixtureEditorPages() * NUMBER_OF_CHANNELS_PER_PAGE];
        for (Object channel : json.getJSONArray("channels")) {
            JSONObject channelJson = (JSONObject) channel;
            JSONArray color = channelJson.getJSONArray("color");
            JSONObject table = channelJson.optJSONObject("lookup_table");
            // position picks the slot directly: for V1 it must be 0 to 7, or the store throws
            // ArrayIndexOutOfBoundsException. A repeated position overwrites the earlier channel.
            // Color parts outside 0–255 make Color.rgb throw.
            channels[channelJson.getInt("position")] = new ChannelModel(channelJson.getString("name"),
                    channelJson.getInt("address"), channelJson.getBoolean("high_res"),
                    channelJson.getBoolean("dimmable"), channelJson.getBoolean("pushable"),
                    Color.rgb(color.getInt(0), color.getInt(1), color.getInt(2)),
                    table == null ? null : createTable(table));
        }
        // Missing user_notes become empty text rather than null.
        return new FixtureModel(json.optString("hash", null), json.getString("name"), json.getString("manufacturer"),
                json.getInt("channel_count"), json.optString("user_notes", ""), deviceVersion, channels, readDate(json));
    }

    public static LibraryModel createLibrary(JSONObject json) {
        return new LibraryModel(json.getString("name"), readDate(json));
    }

    /**
     * A missing created_at gives a null date; a present one must be in the form Instant.parse
     * accepts, or it throws.
     */
    private static Date readDate(JSONObject json) {
        String date = json.optString("created_at", null);
        return date == null ? null : Date.from(Instant.parse(date));
    }
}
