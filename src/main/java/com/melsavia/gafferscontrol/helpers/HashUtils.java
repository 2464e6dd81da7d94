/*
 * The digest behind every model hash. Each value is fed as its text followed by a separator byte,
 * so that ("ab", "c") and ("a", "bc") give different hashes.
 */
package com.melsavia.gafferscontrol.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final String MODEL_HASH_ALGORITHM = "SHA-256";

    public static MessageDigest getModelHashInstance() {
        try {
            return MessageDigest.getInstance(MODEL_HASH_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(MODEL_HASH_ALGORITHM + " is not available", e);
        }
    }

    public static void addValue(MessageDigest md, String value) {
        md.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        md.update((byte) 0);
    }

    public static void addValue(MessageDigest md, int value) {
        addValue(md, Integer.toString(value));
    }

    public static void addValue(MessageDigest md, boolean value) {
        addValue(md, Boolean.toString(value));
    }
}
