/*
 * Converts an ECC point between a shared input stream and a new byte array. The point is two
 * size-prefixed buffers, x followed by y.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccPoint;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TPMS_ECC_POINT: x and y, each with its 2-byte size.
 */
public class TPMSEccPointConverter {

    public TPMSEccPoint decode(ByteArrayInputStream inputStream) throws IOException {
        // x must be read before y, and the stream is left just after y for the caller's next
        // field.
        byte[] x = TPMBytesUtil.readVariableLengthBytes(inputStream);
        byte[] y = TPMBytesUtil.readVariableLengthBytes(inputStream);

        return new TPMSEccPoint(x, y);
    }

    public byte[] encode(TPMSEccPoint eccPoint) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Written in the same order that decode reads them, so the output reads back through
        // decode.
        TPMBytesUtil.writeVariableLengthBytes(outputStream, eccPoint.getX());
        TPMBytesUtil.writeVariableLengthBytes(outputStream, eccPoint.getY());

        return outputStream.toByteArray();
    }
}
