package com.weldano.authentication.fido2.server.core.converter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

/**
 * A converter that converts {@link AuthenticatorExtensions} object into CBOR bytes and vice versa
 */
@RequiredArgsConstructor
public final class AuthenticatorExtensionConverter {

    private final CBORConverter cborConverter;

    /**
     * The parser may read past the end of the CBOR item, so the stream position afterwards is not
     * reliable; bytes after the item make the decode fail.
     */
    public AuthenticatorExtensions decode(ByteArrayInputStream inputStream) throws IOException {
        return cborConverter.getConverter().readerFor(AuthenticatorExtensions.class)
                .with(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readValue(inputStream);
    }

    /**
     * Expects the array to hold exactly the extensions map.
     */
    public AuthenticatorExtensions decode(byte[] cbor) throws IOException {
        return cborConverter.getConverter().readValue(cbor, AuthenticatorExtensions.class);
    }

    /**
     * Writes through the same mapper, so AuthenticatorExtensionsSerializer defines the byte
     * layout.
     */
    public byte[] encode(AuthenticatorExtensions authenticatorExtensions) throws IOException {
        return cborConverter.getConverter().writeValueAsBytes(authenticatorExtensions);
    }
}
