/*
 * Reads and writes attested credential data laid out as a 16-byte AAGUID, a 2-byte credential id
 * length, the credential id bytes and a CBOR-encoded COSE public key. The stream decode leaves the
 * stream just after the key, so AuthenticatorDataConverter can go on to the extensions in the same
 * stream; the byte-array decode wraps the array and delegates to it. Credential ids are held as
 * unpadded base64url text and the AAGUID as a UUID string.
 */
package com.weldano.authentication.fido2.server.core.converter;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * A converter that converts {@link AttestedCredentialData} object into bytes (and vice versa)
 */
public final class AttestedCredentialDataConverter {

    public static final int AAGUID_BYTE_LENGTH = 16;
    public static final int CREDENTIAL_ID_BYTE_LENGTH = 2;  // it is indeed the `credentialIdLength` field in the attested credential data, not credential id.

    private final COSEPublicKeyConverter cosePublicKeyConverter;
    private final CBORConverter cborConverter;

    public AttestedCredentialDataConverter(CBORConverter cborConverter) {
        this.cborConverter = cborConverter;
        // The key converter shares this CBORConverter, so decoding the key and re-encoding it for
        // its length use one mapper configuration.
        cosePublicKeyConverter = new COSEPublicKeyConverter(cborConverter);
    }

    public AttestedCredentialData decode(ByteArrayInputStream inputStream) throws IOException {
        String aaguid = decodeAAGUID(inputStream);
        String credentialId = decodeCredentialId(inputStream);

        // Marks the start of the key; ByteArrayInputStream ignores the read-limit argument, so 0
        // still lets reset return here.
        inputStream.mark(0);

        COSEPublicKey credentialPublicKey = cosePublicKeyConverter.decode(inputStream);
        // the parser may read ahead, so the stream is repositioned by the re-encoded key length
        int credentialPublicKeyLength = cborConverter.getConverter().writeValueAsBytes(credentialPublicKey).length;

        // Example: with a 32-byte credential id the key starts at offset 50; if it re-encodes to
        // 77 bytes, the stream ends at offset 127 however far the parser had read.
        inputStream.reset();
        inputStream.skip(credentialPublicKeyLength);

        return new AttestedCredentialData(aaguid, credentialId, credentialPublicKey);
    }

    public AttestedCredentialData decode(byte[] attestedCredentialData) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(attestedCredentialData);

        return decode(inputStream);
    }

    public byte[] encode(AttestedCredentialData attestedCredentialData) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(UUIDUtil.convertUUIDStringToBytes(attestedCredentialData.getAaguid()));

        // The URL decoder also accepts the unpadded text that decodeCredentialId produces.
        byte[] credentialIdBytes = Base64.getUrlDecoder().decode(attestedCredentialData.getCredentialId());
        // The length comes from the decoded bytes, not from the text, so a 43-character id gives
        // 32.
        outputStream.write(UnsignedNumberUtil.getUnsigned16BitInteger(credentialIdBytes.length));
        outputStream.write(credentialIdBytes);

        byte[] credentialPublicKeyBytes =
                cborConverter.getConverter().writeValueAsBytes(attestedCredentialData.getCredentialPublicKey());
        outputStream.write(credentialPublicKeyBytes);

        return outputStream.toByteArray();
    }

    private String decodeAAGUID(ByteArrayInputStream inputStream) throws IOException {
        byte[] aaguid = new byte[AAGUID_BYTE_LENGTH];

        // A short read means fewer than 16 bytes were left, and it fails here instead of yielding
        // a partial AAGUID.
        if (inputStream.read(aaguid, 0, AAGUID_BYTE_LENGTH) < AAGUID_BYTE_LENGTH) {
            throw new IOException("The number of left bytes are less than expected while reading AAGUID");
        }

        return UUIDUtil.convertBytesToUUIDString(aaguid);
    }

    private String decodeCredentialId(ByteArrayInputStream inputStream) throws IOException {
        byte[] credentialIdLengthBytes = new byte[CREDENTIAL_ID_BYTE_LENGTH];

        if (inputStream.read(credentialIdLengthBytes, 0, CREDENTIAL_ID_BYTE_LENGTH) < CREDENTIAL_ID_BYTE_LENGTH) {
            throw new IOException("The number of left bytes are less than expected while reading credential id length");
        }

        int credentialIdLength = UnsignedNumberUtil.getInt(credentialIdLengthBytes);
        byte[] credentialId = new byte[credentialIdLength];

        inputStream.read(credentialId, 0, credentialId.length);

        return Base64.getUrlEncoder().withoutPadding().encodeToString(credentialId);
    }
}
