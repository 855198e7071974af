/*
 * Checks that UUID text and its sixteen bytes convert both ways: each byte appears in order as two
 * lowercase hex digits, grouped 8-4-4-4-12.
 */
package com.weldano.authentication.fido2.server.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UUIDUtilTest {

    @Test
    void convertsBetweenUuidTextAndSixteenBigEndianBytes() {
        byte[] bytes = "appattestdevelop".getBytes(StandardCharsets.US_ASCII);
        String text = "61707061-7474-6573-7464-6576656c6f70";

        assertArrayEquals(bytes, UUIDUtil.convertUUIDStringToBytes(text));
        assertEquals(text, UUIDUtil.convertBytesToUUIDString(bytes));
        // Parsing must also accept uppercase hex digits.
        assertArrayEquals(bytes, UUIDUtil.convertUUIDStringToBytes(text.toUpperCase()));
    }
}
