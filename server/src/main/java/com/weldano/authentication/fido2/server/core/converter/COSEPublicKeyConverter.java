/*
 * A thin wrapper over the shared CBOR mapper that encodes a COSEPublicKey and decodes one from a
 * byte array or a stream, so key handling goes through the serializers and deserializer registered
 * in CBORConverter.
 */
package com.weldano.authentication.fido2.server.core.converter;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

/**
 * A converter that converts {@link COSEPublicKey} object into CBOR bytes and vice versa
 */
@RequiredArgsConstructor
public final class COSEPublicKeyConverter {

    private final CBORConverter cborConverter;

    public byte[] encode(COSEPublicKey object) throws IOException {
        return cborConverter.getConverter().writeValueAsBytes(object);
    }

    public COSEPublicKey decode(byte[] cbor) throws IOException {
        return cborConverter.getConverter().readValue(cbor, COSEPublicKey.class);
    }

    /**
     * Reads from the stream's current position; a caller that needs the position afterwards, as
     * AttestedCredentialDataConverter does, restores it itself.
     */
    public COSEPublicKey decode(ByteArrayInputStream inputStream) throws IOException {
        return cborConverter.getConverter().readValue(inputStream, COSEPublicKey.class);
    }
}
