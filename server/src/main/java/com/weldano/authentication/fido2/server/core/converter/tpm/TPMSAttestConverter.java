/*
 * Parses and rebuilds the TPMS_ATTEST structure by walking one byte stream field by field. Each
 * fixed and size-prefixed field is read here, and the clock block and certify body are handed to
 * the two injected converters, which read from the same stream. Decode rejects every attestation
 * type other than CERTIFY before reading further, so the attested part is always read as certify
 * info. Encode appends the same fields in the same order, using the sub-converters' encoded
 * output.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIStAttestType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSAttest;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

/**
 * TPMS_ATTEST: magic(4) type(2) qualifiedSigner(TPM2B) extraData(TPM2B) clockInfo(17)
 * firmwareVersion(8) attested. Only the certify form of attested is handled.
 */
@RequiredArgsConstructor
public class TPMSAttestConverter {

    /**
     * Reads and writes the 17-byte clock block. It shares the decode stream, so it must run after
     * extraData and before firmwareVersion.
     */
    private final TPMSClockInfoConverter clockInfoConverter;
    private final TPMCertifyInfoConverter certifyInfoConverter;

    /**
     * The stream is created here and passed on to the sub-converters, so every read, here or in
     * them, advances one shared position.
     */
    public TPMSAttest decode(byte[] encoded) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(encoded);

        byte[] magic = TPMBytesUtil.readFixedLengthBytes(inputStream, 4);
        // The 2 type bytes are turned into an unsigned int before the enum lookup.
        TPMIStAttestType type = TPMIStAttestType.find(UnsignedNumberUtil.getInt(TPMBytesUtil.readFixedLengthBytes(inputStream, 2)));
        // Any type other than CERTIFY ends decoding with IllegalArgumentException before the
        // variable-length fields are read.
        if (type != TPMIStAttestType.CERTIFY) {
            throw new IllegalArgumentException("Not supported attestation type: " + type);
        }

        // The builder arguments are evaluated left to right, and each one reads from the stream,
        // so the order of these calls is the wire order and must not be rearranged.
        return TPMSAttest.builder()
                .magic(magic)
                .type(type)
                .qualifiedSigner(TPMBytesUtil.readVariableLengthBytes(inputStream))
                .extraData(TPMBytesUtil.readVariableLengthBytes(inputStream))
                .clockInfo(clockInfoConverter.decode(inputStream))
                .firmwareVersion(TPMBytesUtil.readFixedLengthBytes(inputStream, 8))
                .attested(certifyInfoConverter.decode(inputStream))
                .build();
    }

    public byte[] encode(TPMSAttest tpmsAttest) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(tpmsAttest.getMagic());
        // The type goes back as a 2-byte unsigned value, which is the inverse of the read in
        // decode.
        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(tpmsAttest.getType().getValue()));
        TPMBytesUtil.writeVariableLengthBytes(outputStream, tpmsAttest.getQualifiedSigner());
        TPMBytesUtil.writeVariableLengthBytes(outputStream, tpmsAttest.getExtraData());
        // The clock block and certify body are encoded on their own and appended at the same
        // points where decode hands the stream to their converters.
        outputStream.write(clockInfoConverter.encode(tpmsAttest.getClockInfo()));
        outputStream.write(tpmsAttest.getFirmwareVersion());
        outputStream.write(certifyInfoConverter.encode(tpmsAttest.getAttested()));

        return outputStream.toByteArray();
    }
}
