/*
 * The user's stored client settings (the repository token and login) in the Java preferences of
 * this package.
 */
package com.melsavia.gafferscontrol;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GaffersPreferences {
    private static final Logger logger = LoggerFactory.getLogger(GaffersPreferences.class);

    public static Preferences preferences = Preferences.userNodeForPackage(GaffersPreferences.class);

    private GaffersPreferences() {
    }

    /**
     * Writes pending changes to the backing store; a failure is logged and the values stay in memory.
     */
    public static void sync() {
        try {
            preferences.sync();
        } catch (BackingStoreException e) {
            logger.error("Failed to store preferences", e);
        }
    }
}
