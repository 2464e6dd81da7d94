/*
 * Checks validation rules both directly on TableEntity and through the save-as-fixture use case,
 * reading the messages each ValidationException collects. The allowed label length depends on the
 * device version. A single failed check reports every broken rule in one list rather than stopping
 * at the first.
 */
package com.melsavia.gafferscontrol.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.gafferscontrol.TestSupport;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveAsFixtureCommand;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveChannelCommand;
import com.melsavia.gafferscontrol.application.lookup.entity.TableEntity;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveAsLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveTableValueCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.validation.TableValidationConfiguration;
import com.melsavia.gafferscontrol.application.validation.ValidationException;
import com.melsavia.gafferscontrol.main.BeanConfiguration;

import java.util.List;

import org.junit.jupiter.api.Test;

class ValidationRulesTest {

    /**
     * Each value is its label's length, so "Off" gives 3 and "Sixsix" gives 6.
     */
    private static SaveAsLookupTableCommand table(String name, boolean symmetric, String... labels) {
        return new SaveAsLookupTableCommand(name, symmetric, java.util.Arrays.stream(labels)
                .map(label -> new SaveTableValueCommand(label, label.length())).toList());
    }

    @Test
    void labelLengthFollowsTheDeviceVersionAndEveryErrorIsListed() {
        // The second label has six characters, which is over V1's five-character limit.
        SaveAsLookupTableCommand longLabel = table("Dimmer", false, "Off", "Sixsix");
        ValidationException refused = assertThrows(ValidationException.class,
                () -> new TableEntity(longLabel, new TableValidationConfiguration(), DeviceVersion.V1));
        // Rows in the message count from 1, so the second label is row 2.
        assertEquals(List.of("lookup table labels with naem Dimmer in row 2 must be between 1 and 5 characters long"),
                refused.getValidationErrors());
        // The same table passes under V2 and is given a hash.
        assertNotNull(new TableEntity(longLabel, new TableValidationConfiguration(), DeviceVersion.V2).getHash());

        ValidationException many = assertThrows(ValidationException.class,
                () -> new TableEntity(table("ab", true, "a", "b"), new TableValidationConfiguration(), DeviceVersion.V2));
        assertEquals(3, many.getValidationErrors().size(), many.getValidationErrors().toString());
        assertTrue(many.getValidationErrors().get(0).startsWith("lookup table name must be between 3"));
    }

    @Test
    void fixtureChannelsMayNeitherOverlapNorLeaveTheDmxRange() {
        BeanConfiguration beans = TestSupport.beans(DeviceVersion.V1);
        // Eight slots; the unused ones stay null.
        SaveChannelCommand[] channels = new SaveChannelCommand[8];
        // Channel 1 at address 1 has its first flag set, and channel 2 at address 2 is then
        // reported as overlapping it.
        channels[0] = new SaveChannelCommand("Dim", 1, true, true, false, 255, 255, 255, null);
        channels[1] = new SaveChannelCommand("Fine", 2, false, true, false, 255, 255, 255, null);
        // Channel 3 at address 4 lies past the fixture's 3 DMX channels.
        channels[2] = new SaveChannelCommand("Far", 4, false, true, false, 255, 255, 255, null);
        ValidationException refused = assertThrows(ValidationException.class,
                () -> beans.saveAsFixtureUseCase().apply(new SaveAsFixtureCommand("Overlap", "Acme", 3, "", channels)));
        // Both errors come back in one exception, in channel order.
        assertEquals(List.of("channel 2 overlaps channel 1", "channel 3 must lie within the fixture's 3 dmx channels"),
                refused.getValidationErrors());
    }
}
