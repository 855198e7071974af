package com.weldano.authentication.fido2.server.core.converter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

/**
 * A converter that converts {@link AttestationObject} object into CBOR bytes (and vice versa)
 *
 * @param <T> An actual type of the {@link AttestationStatement} instance which is contained in the {@link
 *            AttestationObject} object
 */
@RequiredArgsConstructor
public final class AttestationObjectConverter<T extends AttestationStatement> {

    private final CBORConverter cborConverter;

    /**
     * T is erased at runtime, so the statement type comes from the AttestationObject deserializer,
     * not from T; the result is cast to T unchecked.
     */
    public AttestationObject<T> decode(byte[] cbor) throws IOException {
        return cborConverter.getConverter()
                .readValue(cbor, new TypeReference<AttestationObject<T>>() {
                });
    }

    /**
     * Accepts an attestation object with any attestation statement type, so that the actual statement type is
     * serialized.
     */
    public byte[] encode(AttestationObject<? extends AttestationStatement> object) throws IOException {
        // The runtime class of the statement picks the serializer, so any statement subtype is
        // written with its own format.
        return cborConverter.getConverter().writeValueAsBytes(object);
    }
}
