/*
 * Collects rule failures as readable messages. Each check adds a message when its rule is broken
 * and never throws, so a caller can run every rule and then report all failures at once.
 */
package com.melsavia.gafferscontrol.application.validation;

import com.melsavia.gafferscontrol.application.fixture.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

public class Validator {

    /**
     * The characters the device's display can show: printable ASCII.
     */
    private static final String GAFFERS_CHARACTERS = "[\\x20-\\x7E]*";

    private final List<String> errors = new ArrayList<>();

    public void addError(boolean condition, String message) {
        if (condition) {
            errors.add(message);
        }
    }

    public void stringBetween(String label, String value, int min, int max) {
        addError(value == null || value.length() < min || value.length() > max,
                label + " must be between " + min + " and " + max + " characters long");
    }

    public void stringBetweenForRow(String label, String value, int min, int max, int row) {
        addError(value == null || value.length() < min || value.length() > max,
                label + " in row " + row + " must be between " + min + " and " + max + " characters long");
    }

    public void stringGaffers(String label, String value) {
        addError(value != null && !value.matches(GAFFERS_CHARACTERS),
                label + " may only contain letters, digits, spaces and punctuation");
    }

    public void intBetween(String label, int value, int min, int max) {
        addError(value < min || value > max, label + " must be between " + min + " and " + max);
    }

    public void arrayBetween(String label, Object[] values, int min, int max) {
        addError(values == null || values.length < min || values.length > max,
                label + " must have between " + min + " and " + max + " entries");
    }

    public void arrayMin(String label, Object[] values, int min) {
        addError(values == null || values.length < min, label + " must have at least " + min + " entries");
    }

    public void arrayUneven(String label, Object[] values) {
        addError(values == null || values.length % 2 == 0, label + " must have an uneven number of entries");
    }

    /**
     * A channel takes its address and, when high resolution, the next one too. Every address
     * taken must lie within the fixture's DMX channels and belong to one channel only.
     */
    public void channelOverlap(ChannelEntity[] channels, int dmxChannels) {
        int[] owner = new int[dmxChannels + 2];
        for (int i = 0; i < channels.length; i++) {
            ChannelEntity channel = channels[i];
            if (channel == null) {
                continue;
            }
            int last = channel.getAddress() + (channel.isHighRes() ? 1 : 0);
            if (channel.getAddress() < 1 || last > dmxChannels) {
                errors.add("channel " + (i + 1) + " must lie within the fixture's " + dmxChannels + " dmx channels");
                continue;
            }
            for (int address = channel.getAddress(); address <= last; address++) {
                addError(owner[address] != 0, "channel " + (i + 1) + " overlaps channel " + owner[address]);
                owner[address] = i + 1;
            }
        }
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
