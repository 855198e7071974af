/*
 * Checks fixed-width unsigned big-endian conversion of a BigInteger.
 */
package com.weldano.authentication.fido2.server.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class BigIntegerUtilTest {

    @Test
    void writesExactlyLengthUnsignedBigEndianBytes() {
        // 0x80FF has its top bit set, so toByteArray() would add a sign byte
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xFF},
                BigIntegerUtil.convertToOctetStringBytes(BigInteger.valueOf(0x80FF), 2));
        // A small value is left-padded with zeros to the requested four bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 1},
                BigIntegerUtil.convertToOctetStringBytes(BigInteger.ONE, 4));
        // 0x10000 needs three bytes, so asking for two must throw rather than truncate.
        assertThrows(IllegalArgumentException.class,
                () -> BigIntegerUtil.convertToOctetStringBytes(BigInteger.valueOf(0x10000), 2));
    }
}
