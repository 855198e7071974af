/*
 * Round-trips a four-byte value through HexUtil's hex conversions.
 */
package com.weldano.authentication.fido2.server.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HexUtilTest {

    @Test
    void convertsBetweenHexTextAndBytes() {
        byte[] magic = {(byte) 0xFF, 0x54, 0x43, 0x47};

        assertArrayEquals(magic, HexUtil.toByteArray("ff544347"));
        assertEquals("ff544347", HexUtil.toHexString(magic));
        // Output is lower case with two digits per byte, so 10 becomes 0a, not a.
        assertEquals("000a", HexUtil.toHexString(new byte[]{0, 10}));
    }
}
