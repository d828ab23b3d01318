package com.zalrolia.util;

/**
 * Base64 text of binary data, on one line.
 */
public class Base64Codec {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
