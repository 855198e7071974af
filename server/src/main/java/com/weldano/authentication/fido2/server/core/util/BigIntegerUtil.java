package com.weldano.authentication.fido2.server.core.util;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public final class BigIntegerUtil {

    private BigIntegerUtil() {}

    /**
     * Integer-to-octet-string (SEC1 2.3.7): unsigned big-endian, left-padded with zeros to exactly
     * length bytes; a value that does not fit throws IllegalArgumentException.
     */
    public static byte[] convertToOctetStringBytes(BigInteger value, int length) {
        // The library takes the length before the value. Example: 255 with length 4 gives 00 00 00
        // FF.
        return BigIntegers.asUnsignedByteArray(length, value);
    }
}
