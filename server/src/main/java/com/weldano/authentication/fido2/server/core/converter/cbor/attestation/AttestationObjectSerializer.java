/*
 * Encodes an AttestationObject as a definite-length CBOR map. fmt is written as its text value,
 * and attStmt goes through whichever serializer the provider picks. authData is written as the
 * bytes that an AuthenticatorDataConverter, built once in the constructor, produces from the
 * model.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;

import java.io.IOException;

/**
 * Writes the attestation object map {fmt, attStmt, authData}. authData is left out when the model
 * has none, as in the attestation object returned with an assertion.
 */
public final class AttestationObjectSerializer extends StdSerializer<AttestationObject<?>> {

    /**
     * Same key strings that AttestationObjectDeserializer looks up.
     */
    private static final String FORMAT_LABEL = "fmt";
    private static final String ATTESTATION_STATEMENT_LABEL = "attStmt";
    private static final String AUTHENTICATOR_DATA_LABEL = "authData";

    private final AuthenticatorDataConverter authenticatorDataConverter;

    public AttestationObjectSerializer(CBORConverter cborConverter) {
        // The boolean form of the StdSerializer constructor accepts the raw AttestationObject
        // class for the generic handled type.
        super(AttestationObject.class, false);
        this.authenticatorDataConverter = new AuthenticatorDataConverter(
                new AuthenticatorExtensionConverter(cborConverter),
                new AttestedCredentialDataConverter(cborConverter),
                new AuthenticatorDataFlagsConverter()
        );
    }

    /**
     * The map header states its entry count up front, 2 or 3, and it must equal the fields written
     * below; the cast ties this serializer to a CBOR generator.
     */
    @Override
    public void serialize(AttestationObject<?> value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(value.getAuthenticatorData() == null ? 2 : 3);
        gen.writeStringField(FORMAT_LABEL, value.getFormat().getValue());
        // The runtime class of the statement picks its format serializer.
        provider.defaultSerializeField(ATTESTATION_STATEMENT_LABEL, value.getAttestationStatement(), gen);
        if (value.getAuthenticatorData() != null) {
            // The model's AuthenticatorData is encoded to bytes first and written as one byte
            // string, not as a nested map.
            gen.writeBinaryField(AUTHENTICATOR_DATA_LABEL, authenticatorDataConverter.encode(value.getAuthenticatorData()));
        }
        gen.writeEndObject();
    }
}
