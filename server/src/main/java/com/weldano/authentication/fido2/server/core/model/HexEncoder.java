package com.weldano.authentication.fido2.server.core.model;

import com.weldano.authentication.fido2.server.core.util.HexUtil;

/**
 * Null passes through as null; the text is lower case, two characters per byte.
 */
public class HexEncoder {

    /**
     * No instances are made; encode is used statically.
     */
    private HexEncoder() {}

    public static String encode(byte[] bytes) {
        if(bytes == null) return null;
        return HexUtil.toHexString(bytes);
    }
}
