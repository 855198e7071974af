/*
 * Static helpers turning bytes into standard Base64 or unpadded URL-safe Base64; null input
 * returns null.
 */
package com.weldano.authentication.fido2.server.core.model;

import java.util.Base64;

public class Base64Encoder {
    private static final Base64.Encoder ENCODER = Base64.getEncoder();
    /**
     * Padding is dropped, so one byte encodes to two characters instead of four.
     */
    private static final Base64.Encoder URL_ENCODER = Base64.getUrlEncoder().withoutPadding();

    private Base64Encoder() {}

    public static String encode(byte[] bytes) {
        if(bytes == null) return null;
        return ENCODER.encodeToString(bytes);
    }

    public static String urlEncode(byte[] bytes) {
        if(bytes == null) return null;
        return URL_ENCODER.encodeToString(bytes);
    }
}
