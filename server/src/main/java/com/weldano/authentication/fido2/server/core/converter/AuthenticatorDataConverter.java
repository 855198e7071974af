/*
 * Parses and builds authenticator data: a fixed 37-byte prefix of RP ID hash, one flags byte and a
 * 4-byte sign count, followed by attested credential data and extensions only when the decoded
 * flags announce them. decode reads every part from one ByteArrayInputStream in that order, hands
 * the stream to the attested credential data and extension converters, and keeps the raw input in
 * the result. The validateAttestedCredentialData switch is state on the instance, so a configure
 * call changes every later decode on it.
 */
package com.weldano.authentication.fido2.server.core.converter;

import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

/**
 * A converter that converts an {@link AuthenticatorData} into bytes and vice versa
 */
@RequiredArgsConstructor
public final class AuthenticatorDataConverter {

    /**
     * Together with the flags byte and SIGN_COUNT_BYTE_LENGTH this gives the 37-byte minimum (32 +
     * 1 + 4) checked in decode.
     */
    public static final int RP_ID_HASH_BYTE_LENGTH = 32;
    public static final int SIGN_COUNT_BYTE_LENGTH = 4;

    private final AuthenticatorExtensionConverter authenticatorExtensionConverter;
    private final AttestedCredentialDataConverter attestedCredentialDataConverter;
    private final AuthenticatorDataFlagsConverter authenticatorDataFlagsConverter;

    /**
     * Starts strict: a set attested-data flag with no bytes after the sign count is an error until
     * configureAttestedCredentialDataValidationSkip is called.
     */
    private boolean validateAttestedCredentialData = true;

    public AuthenticatorData decode(byte[] authenticatorData) throws IOException {
        // Example: 36 bytes fail here; exactly 37 bytes pass, and then none of the fixed-size
        // reads below can run short.
        if (authenticatorData.length < RP_ID_HASH_BYTE_LENGTH + 1 + SIGN_COUNT_BYTE_LENGTH) {
            throw new IOException("Authenticator data length is " + (RP_ID_HASH_BYTE_LENGTH + 1 + SIGN_COUNT_BYTE_LENGTH) +
                    " or more. Given authenticator data length is " + authenticatorData.length);
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(authenticatorData);
        AuthenticatorData.AuthenticatorDataBuilder authDataBuilder = AuthenticatorData.builder();

        authDataBuilder.rpIdHash(decodeRpIdHash(inputStream));

        AuthenticatorDataFlags flags = decodeFlags(inputStream);
        authDataBuilder.flags(flags);

        authDataBuilder.signCount(decodeSignCount(inputStream));
        authDataBuilder.attestedCredentialData(decodeAttestedCredentialData(flags, inputStream));
        authDataBuilder.extensions(decodeAuthenticatorExtensions(flags, inputStream));
        // Holds the original array rather than a re-encoding, so the result carries the exact
        // input bytes.
        authDataBuilder.bytes(authenticatorData);

        // Example: 38 bytes with neither optional flag set leave one byte and fail here; after
        // attested data alone the stream was repositioned past the key, so trailing bytes are
        // still caught.
        if (inputStream.available() > 0) {
            throw new IOException("Authenticator data contains leftover bytes (" + inputStream.available() + " bytes)");
        }

        return authDataBuilder.build();
    }

    public byte[] encode(AuthenticatorData authenticatorData) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(authenticatorData.getRpIdHash());
        int flags = authenticatorDataFlagsConverter.encode(authenticatorData.getFlags());
        outputStream.write(flags);
        outputStream.write(UnsignedNumberUtil.getUnsigned32BitInteger(authenticatorData.getSignCount()));
        // Each optional section is written only when its flag is set and its value is present; the
        // flags byte itself is encoded from the model as it stands.
        if (authenticatorData.getFlags().isAttestedCredentialDataIncluded() &&
                authenticatorData.getAttestedCredentialData() != null) {
            outputStream.write(attestedCredentialDataConverter.encode(authenticatorData.getAttestedCredentialData()));
        }
        if (authenticatorData.getFlags().isExtensionDataIncluded() && authenticatorData.getExtensions() != null) {
            outputStream.write(authenticatorExtensionConverter.encode(authenticatorData.getExtensions()));
        }

        return outputStream.toByteArray();
    }

    // Makes missing attested credential data an error while decoding
    public void configureAttestedCredentialDataValidation() {
        validateAttestedCredentialData = true;
    }

    // Allows missing attested credential data while decoding
    public void configureAttestedCredentialDataValidationSkip() {
        validateAttestedCredentialData = false;
    }

    private byte[] decodeRpIdHash(ByteArrayInputStream inputStream) {
        byte[] rpIdHash = new byte[RP_ID_HASH_BYTE_LENGTH];

        inputStream.read(rpIdHash, 0, RP_ID_HASH_BYTE_LENGTH);

        return rpIdHash;
    }

    private AuthenticatorDataFlags decodeFlags(ByteArrayInputStream inputStream) {
        // read() returns the single byte as 0 to 255, and the length check guarantees that it is
        // there.
        return authenticatorDataFlagsConverter.decode(inputStream.read());
    }

    private long decodeSignCount(ByteArrayInputStream inputStream) {
        byte[] signCountBytes = new byte[SIGN_COUNT_BYTE_LENGTH];

        inputStream.read(signCountBytes, 0, SIGN_COUNT_BYTE_LENGTH);

        // Passed through getLong, so the four bytes land in the long signCount; encode writes the
        // value back with getUnsigned32BitInteger.
        return UnsignedNumberUtil.getLong(signCountBytes);
    }

    private AttestedCredentialData decodeAttestedCredentialData(AuthenticatorDataFlags flags,
                                                                ByteArrayInputStream inputStream) throws IOException {
        if (flags.isAttestedCredentialDataIncluded()) {
            // Zero bytes left means the flag is set but nothing follows; the skip setting relaxes
            // only this empty case, while partial data still goes to the converter.
            if (inputStream.available() == 0) {
                if (validateAttestedCredentialData) {
                    throw new IOException("The number of left bytes are less than expected " +
                            "for the attestedCredentialData");
                }

                return null;
            } else {
                return attestedCredentialDataConverter.decode(inputStream);
            }
        }

        return null;
    }

    private AuthenticatorExtensions decodeAuthenticatorExtensions(AuthenticatorDataFlags flags,
                                                                  ByteArrayInputStream inputStream) throws IOException {
        if (flags.isExtensionDataIncluded()) {
            if (inputStream.available() == 0) {
                throw new IOException("The number of left bytes are less than expected " +
                        "for the authenticatorExtensions");
            }

            // The extensions are expected to be the final CBOR item; the converter rejects any bytes
            // after it, which the leftover check cannot see once the parser has read ahead.
            return authenticatorExtensionConverter.decode(inputStream);
        }

        return null;
    }
}
