package com.weldano.authentication.fido2.server.core.model;

import java.util.HexFormat;

/**
 * Null passes through as null; the text is lower case, two characters per byte.
 */
public class HexEncoder {
    private static final HexFormat HEX = HexFormat.of();

    private HexEncoder() {}

    public static String encode(byte[] bytes) {
        if(bytes == null) return null;
        return HEX.formatHex(bytes);
    }
}
