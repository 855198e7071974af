package com.weldano.authentication.fido2.server.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads and writes TPM byte fields; a TPM2B field is a 2-byte big-endian size and then that many
 * bytes.
 */
public final class TPMBytesUtil {

    private TPMBytesUtil() {}

    /**
     * Throws IOException when fewer than length bytes are left.
     */
    public static byte[] readFixedLengthBytes(ByteArrayInputStream inputStream, int length) throws IOException {
        byte[] bytes = inputStream.readNBytes(length);
        // readNBytes returns fewer bytes at end of stream instead of throwing, so this check turns
        // a short read into an error.
        if (bytes.length < length) {
            throw new IOException("Expected " + length + " bytes, but only " + bytes.length + " bytes are left");
        }
        return bytes;
    }

    public static byte[] readVariableLengthBytes(ByteArrayInputStream inputStream) throws IOException {
        // The size is unsigned, so FF FF reads as 65535, and a size of 0 gives an empty array.
        int size = UnsignedNumberUtil.getInt(readFixedLengthBytes(inputStream, 2));
        return readFixedLengthBytes(inputStream, size);
    }

    public static void writeVariableLengthBytes(ByteArrayOutputStream outputStream, byte[] bytes) {
        // A field longer than 65535 bytes throws before anything is written.
        outputStream.writeBytes(UnsignedNumberUtil.getUnsigned16BitInteger(bytes.length));
        outputStream.writeBytes(bytes);
    }
}
