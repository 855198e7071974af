package com.weldano.authentication.fido2.server.core.util;

import java.util.HexFormat;

/**
 * Writes lower case hex; reads either case.
 */
public final class HexUtil {
    /**
     * HexFormat is immutable and thread-safe, so one shared instance serves all calls.
     */
    private static final HexFormat HEX = HexFormat.of();

    private HexUtil() {}

    /**
     * Throws IllegalArgumentException on an odd length or a non-hex character.
     */
    public static byte[] toByteArray(String hex) {
        return HEX.parseHex(hex);
    }

    public static String toHexString(byte[] bytes) {
        return HEX.formatHex(bytes);
    }
}
