/*
 * Checks TPMBytesUtil's size-prefixed and fixed-length byte helpers, both on a round trip and on
 * truncated input.
 */
package com.weldano.authentication.fido2.server.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class TPMBytesUtilTest {

    @Test
    void writesAndReadsTpm2bAsSizeThenBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TPMBytesUtil.writeVariableLengthBytes(out, new byte[]{7, 8, 9});
        TPMBytesUtil.writeVariableLengthBytes(out, new byte[0]);
        out.write(0x2A);
        // Each variable write is a two-byte big-endian size followed by the bytes, so {7,8,9}
        // gives 0,3,7,8,9 and the empty array just 0,0; the trailing raw 0x2A shows that reads
        // stop exactly at each field's end.
        assertArrayEquals(new byte[]{0, 3, 7, 8, 9, 0, 0, 0x2A}, out.toByteArray());

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertArrayEquals(new byte[]{7, 8, 9}, TPMBytesUtil.readVariableLengthBytes(in));
        assertArrayEquals(new byte[0], TPMBytesUtil.readVariableLengthBytes(in));
        assertArrayEquals(new byte[]{0x2A}, TPMBytesUtil.readFixedLengthBytes(in, 1));
        assertEquals(0, in.available());
    }

    @Test
    void shortReadsThrowIOException() {
        // Three truncations: fewer bytes than a fixed read asks for, a size of 4 with only three
        // bytes after it, and a size field cut to one byte; each must end in IOException.
        assertThrows(IOException.class,
                () -> TPMBytesUtil.readFixedLengthBytes(new ByteArrayInputStream(new byte[]{1, 2, 3}), 4));
        assertThrows(IOException.class,
                () -> TPMBytesUtil.readVariableLengthBytes(new ByteArrayInputStream(new byte[]{0, 4, 1, 2, 3})));
        assertThrows(IOException.class,
                () -> TPMBytesUtil.readVariableLengthBytes(new ByteArrayInputStream(new byte[]{0})));
    }
}
