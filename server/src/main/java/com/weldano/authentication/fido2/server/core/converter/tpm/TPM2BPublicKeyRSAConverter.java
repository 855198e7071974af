/*
 * Converts a TPM2B_PUBLIC_KEY_RSA between bytes and its model. Decode reads one size-prefixed
 * buffer from a stream the caller owns, and encode writes the buffer back with its size in front
 * into a new array.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPM2BPublicKeyRSA;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TPM2B_PUBLIC_KEY_RSA: the modulus with its 2-byte size.
 */
public class TPM2BPublicKeyRSAConverter {

    /**
     * Reads from the caller's stream and leaves its position just past the buffer, so the caller
     * can go on to read the next field.
     */
    public TPM2BPublicKeyRSA decode(ByteArrayInputStream inputStream) throws IOException {
        return new TPM2BPublicKeyRSA(TPMBytesUtil.readVariableLengthBytes(inputStream));
    }

    public byte[] encode(TPM2BPublicKeyRSA publicKeyRSA) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The buffer is written unchanged, with its size written in front of it.
        TPMBytesUtil.writeVariableLengthBytes(outputStream, publicKeyRSA.getBuffer());

        return outputStream.toByteArray();
    }
}
