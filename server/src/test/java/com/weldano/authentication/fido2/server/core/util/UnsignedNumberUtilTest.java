/*
 * Checks reading big-endian byte arrays as unsigned numbers, and writing numbers into two or four
 * big-endian bytes, where values outside the unsigned range are refused.
 */
package com.weldano.authentication.fido2.server.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UnsignedNumberUtilTest {

    @Test
    void readsBytesAsUnsignedBigEndian() {
        // Read as a signed byte, 0x80 is -128. An unsigned read gives 0x80 * 256 + 0x01 = 32769.
        assertEquals(0x8001, UnsignedNumberUtil.getInt(new byte[]{(byte) 0x80, 0x01}));
        assertEquals(0xFFFFFFFFL, UnsignedNumberUtil.getLong(new byte[]{-1, -1, -1, -1}));
    }

    @Test
    void writesFixedWidthBigEndianAndRejectsValuesOutOfRange() {
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x0B}, UnsignedNumberUtil.getUnsigned16BitInteger(0xFF0B));
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, UnsignedNumberUtil.getUnsigned32BitInteger(0xFFFFFFFFL));

        // One past the 16-bit maximum and any negative value must both throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> UnsignedNumberUtil.getUnsigned16BitInteger(0x10000));
        assertThrows(IllegalArgumentException.class, () -> UnsignedNumberUtil.getUnsigned16BitInteger(-1));
        assertThrows(IllegalArgumentException.class, () -> UnsignedNumberUtil.getUnsigned32BitInteger(0x100000000L));
    }
}
