/*
 * Converts a TPM public-area structure between its byte layout and a TPMTPublic model, in both
 * directions with one field order: type, name algorithm, object attributes, auth policy,
 * parameters, then the unique key field. decode walks a single input stream, passing it first to
 * TPMUPublicParmsConverter and then to the RSA or ECC unique-field converter, so each step starts
 * where the previous one stopped. encode writes the same fields in the same order into one output
 * stream. Only the RSA and ECC types are handled, and any other type raises
 * IllegalArgumentException.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPM2BPublicKeyRSA;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMAObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgHash;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccPoint;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMTPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMUPublicId;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMUPublicParms;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TPMTPublicConverter {

    private final TPMUPublicParmsConverter publicParmsConverter;
    private final TPM2BPublicKeyRSAConverter publicKeyRSAConverter;
    private final TPMSEccPointConverter eccPointConverter;

    public TPMTPublic decode(byte[] encoded) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(encoded);

        // These reads must stay in this order because each one consumes bytes from the stream:
        // three fixed-width fields of 2, 2 and 4 bytes, then the variable-length auth policy.
        byte[] type = TPMBytesUtil.readFixedLengthBytes(inputStream, 2);
        byte[] nameAlg = TPMBytesUtil.readFixedLengthBytes(inputStream, 2);
        byte[] objectAttributes = TPMBytesUtil.readFixedLengthBytes(inputStream, 4);
        byte[] authPolicy = TPMBytesUtil.readVariableLengthBytes(inputStream);

        TPMIAlgPublic selector = TPMIAlgPublic.find(UnsignedNumberUtil.getInt(type));
        // Parameters are read from the same stream before the unique field, which leaves the
        // cursor on the unique field; an unsupported selector already fails here with the
        // parameters converter's own IllegalArgumentException.
        TPMUPublicParms parameters = publicParmsConverter.decode(inputStream, selector);
        final TPMUPublicId unique;
        if (selector == TPMIAlgPublic.RSA) {
            unique = publicKeyRSAConverter.decode(inputStream);
        } else if (selector == TPMIAlgPublic.ECC) {
            unique = eccPointConverter.decode(inputStream);
        } else {
            throw new IllegalArgumentException("Not supported selector: " + selector);
        }

        return TPMTPublic.builder()
            .type(selector)
            .nameAlg(TPMIAlgHash.find(UnsignedNumberUtil.getInt(nameAlg)))
            .objectAttributes(new TPMAObject(UnsignedNumberUtil.getLong(objectAttributes)))
            .authPolicy(authPolicy)
            .parameters(parameters)
            .unique(unique)
            .build();
    }

    public byte[] encode(TPMTPublic tpmtPublic) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(tpmtPublic.getType().getValue()));
        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(tpmtPublic.getNameAlg().getValue()));
        outputStream.write(UnsignedNumberUtil.getUnsigned32BitInteger(tpmtPublic.getObjectAttributes().value()));
        TPMBytesUtil.writeVariableLengthBytes(outputStream, tpmtPublic.getAuthPolicy());
        // Parameters are encoded by their own runtime class through TPMUPublicParmsConverter, not
        // by the type field, so nothing here checks that they agree with the type.
        outputStream.write(publicParmsConverter.encode(tpmtPublic.getParameters()));

        if (tpmtPublic.getType() == TPMIAlgPublic.RSA) {
            // Checking the unique value's class before the cast turns a mismatch between type and
            // unique into an IllegalArgumentException with a readable message instead of a
            // ClassCastException; a null unique also fails this check.
            if (!(tpmtPublic.getUnique() instanceof TPM2BPublicKeyRSA)) {
                throw new IllegalArgumentException("Unique value should be instance of TPM2BPublicKeyRSA");
            }
            outputStream.write(publicKeyRSAConverter.encode((TPM2BPublicKeyRSA) tpmtPublic.getUnique()));
        } else if (tpmtPublic.getType() == TPMIAlgPublic.ECC) {
            if (!(tpmtPublic.getUnique() instanceof TPMSEccPoint)) {
                throw new IllegalArgumentException("Unique value should be instance of TPMSEccPoint");
            }
            outputStream.write(eccPointConverter.encode((TPMSEccPoint) tpmtPublic.getUnique()));
        } else {
            throw new IllegalArgumentException("Not supported selector: " + tpmtPublic.getType());
        }

        return outputStream.toByteArray();
    }
}
