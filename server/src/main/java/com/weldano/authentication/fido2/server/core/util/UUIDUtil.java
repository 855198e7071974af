package com.weldano.authentication.fido2.server.core.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUID text (8-4-4-4-12 hex) to its 16 big-endian bytes and back; the text comes back lower case.
 */
public final class UUIDUtil {

    private UUIDUtil() {}

    public static byte[] convertUUIDStringToBytes(String uuid) {
        UUID value = UUID.fromString(uuid);
        // The high half goes first, so the bytes follow the order of the text.
        return ByteBuffer.allocate(16)
                .putLong(value.getMostSignificantBits())
                .putLong(value.getLeastSignificantBits())
                .array();
    }

    public static String convertBytesToUUIDString(byte[] bytes) {
        // Only the first 16 bytes are read. Fewer throw BufferUnderflowException, and extra bytes
        // are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }
}
