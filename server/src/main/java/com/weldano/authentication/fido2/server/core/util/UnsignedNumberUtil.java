/*
 * Converts between big-endian unsigned byte arrays and Java numbers, with range checks when
 * encoding. getInt builds on getLong.
 */
package com.weldano.authentication.fido2.server.core.util;

/**
 * Unsigned big-endian numbers; a value outside the range of the target width throws
 * IllegalArgumentException (ArithmeticException for getInt past Integer.MAX_VALUE).
 */
public final class UnsignedNumberUtil {

    private static final int UNSIGNED_16_MAX = 0xFFFF;
    private static final long UNSIGNED_32_MAX = 0xFFFFFFFFL;

    private UnsignedNumberUtil() {}

    public static int getInt(byte[] bytes) {
        return Math.toIntExact(getLong(bytes));
    }

    /**
     * An empty array gives 0. With more than eight bytes, the shifts push the leading bytes out of
     * the result.
     */
    public static long getLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // The 0xFF mask adds a negative byte as its unsigned value: {0x01, 0xFF} gives 256 +
            // 255 = 511.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] getUnsigned16BitInteger(int value) {
        // The check stops the byte casts below from silently truncating out-of-range input.
        if (value < 0 || value > UNSIGNED_16_MAX) {
            throw new IllegalArgumentException("Not an unsigned 16-bit value: " + value);
        }
        // Gives the high byte first: 300 (0x12C) becomes {0x01, 0x2C}.
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    public static byte[] getUnsigned32BitInteger(long value) {
        if (value < 0 || value > UNSIGNED_32_MAX) {
            throw new IllegalArgumentException("Not an unsigned 32-bit value: " + value);
        }
        // Gives the most significant byte first; 0xFFFFFFFFL becomes four 0xFF bytes.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
