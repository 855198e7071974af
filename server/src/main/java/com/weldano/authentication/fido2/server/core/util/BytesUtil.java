/*
 * Joins byte arrays end to end in argument order.
 */
package com.weldano.authentication.fido2.server.core.util;

import java.io.ByteArrayOutputStream;

public final class BytesUtil {

    private BytesUtil() {}

    /**
     * With no arguments the result is empty; concat({1}, {2, 3}) gives {1, 2, 3}.
     */
    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            outputStream.writeBytes(part);
        }
        return outputStream.toByteArray();
    }
}
