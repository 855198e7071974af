/*
 * Converts TPM RSA key parameters between a byte array and the model, with decode reading from a
 * fresh stream over the given array. Only the scheme becomes an enum. Symmetric, keyBits and
 * exponent stay raw byte arrays, so callers interpret keyBits and exponent themselves.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgScheme;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSRsaParms;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TPMS_RSA_PARMS in 10 bytes: symmetric(2) scheme(2) keyBits(2) exponent(4).
 */
public class TPMSRsaParmsConverter {

    public TPMSRsaParms decode(byte[] encoded) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(encoded);

        byte[] symmetric = TPMBytesUtil.readFixedLengthBytes(inputStream, 2);
        TPMIAlgScheme scheme = TPMIAlgScheme.find(UnsignedNumberUtil.getInt(TPMBytesUtil.readFixedLengthBytes(inputStream, 2)));
        // keyBits is kept as 2 raw bytes rather than a number, and exponent as 4 raw bytes.
        byte[] keyBits = TPMBytesUtil.readFixedLengthBytes(inputStream, 2);
        // Only the first 10 bytes are read, and anything after the exponent is ignored.
        byte[] exponent = TPMBytesUtil.readFixedLengthBytes(inputStream, 4);

        return new TPMSRsaParms(symmetric, scheme, keyBits, exponent);
    }

    public byte[] encode(TPMSRsaParms rsaParms) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(rsaParms.getSymmetric());
        // Only the scheme is turned back into a 2-byte value. The other arrays go out as stored,
        // so each must keep its length for the 10-byte layout.
        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(rsaParms.getScheme().getValue()));
        outputStream.write(rsaParms.getKeyBits());
        outputStream.write(rsaParms.getExponent());

        return outputStream.toByteArray();
    }
}
