/*
 * Converts the certify part of a TPM attestation between bytes and its model. That part is two
 * size-prefixed buffers, name then qualifiedName. Decode reads them from a shared stream, and
 * encode writes them to a new array in the same order.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSCertifyInfo;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TPMS_CERTIFY_INFO: name and qualifiedName, each a TPM2B_NAME.
 */
public class TPMCertifyInfoConverter {

    public TPMSCertifyInfo decode(ByteArrayInputStream inputStream) throws IOException {
        // The order of the two reads is the wire order. Swapping them would silently exchange name
        // and qualifiedName, because both have the same shape.
        byte[] name = TPMBytesUtil.readVariableLengthBytes(inputStream);
        byte[] qualifiedName = TPMBytesUtil.readVariableLengthBytes(inputStream);

        return new TPMSCertifyInfo(name, qualifiedName);
    }

    public byte[] encode(TPMSCertifyInfo certifyInfo) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Written in the same order that decode reads them, so encoded output can be read back by
        // decode.
        TPMBytesUtil.writeVariableLengthBytes(outputStream, certifyInfo.getName());
        TPMBytesUtil.writeVariableLengthBytes(outputStream, certifyInfo.getQualifiedName());

        return outputStream.toByteArray();
    }
}
