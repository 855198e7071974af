/*
 * Converts TPM ECC key parameters between a byte array and the model. Unlike the stream-based
 * converters, decode opens its own stream over the array it is given, so the caller passes the
 * parameter bytes alone. Scheme and curve become enums, while symmetric and kdf stay raw 2-byte
 * arrays and are written back unchanged.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMEccCurve;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgScheme;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccParms;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TPMS_ECC_PARMS in 8 bytes: symmetric(2) scheme(2) curveID(2) kdf(2).
 */
public class TPMSEccParmsConverter {

    public TPMSEccParms decode(byte[] encoded) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(encoded);

        byte[] symmetric = TPMBytesUtil.readFixedLengthBytes(inputStream, 2);
        // Scheme and curve are each read as 2-byte unsigned values and passed to find. The read
        // order (symmetric, scheme, curve, kdf) must match encode.
        TPMIAlgScheme scheme = TPMIAlgScheme.find(UnsignedNumberUtil.getInt(TPMBytesUtil.readFixedLengthBytes(inputStream, 2)));
        TPMEccCurve curveID = TPMEccCurve.find(UnsignedNumberUtil.getInt(TPMBytesUtil.readFixedLengthBytes(inputStream, 2)));
        // Only the first 8 bytes are read, and anything after kdf in encoded is ignored.
        byte[] kdf = TPMBytesUtil.readFixedLengthBytes(inputStream, 2);

        return new TPMSEccParms(symmetric, scheme, curveID, kdf);
    }

    public byte[] encode(TPMSEccParms eccParms) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(eccParms.getSymmetric());
        // The enums go back to their 2-byte numeric values. The raw arrays are written as stored,
        // so symmetric and kdf must already be 2 bytes each to keep the 8-byte layout.
        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(eccParms.getScheme().getValue()));
        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(eccParms.getCurveID().getValue()));
        outputStream.write(eccParms.getKdf());

        return outputStream.toByteArray();
    }
}
