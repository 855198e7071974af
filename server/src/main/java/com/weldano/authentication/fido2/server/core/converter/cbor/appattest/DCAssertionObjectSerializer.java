/*
 * Jackson serializer that writes a DCAssertionObject as a two-entry CBOR map. The signature bytes
 * go under signature, and the authenticator data, encoded to bytes by its own
 * AuthenticatorDataConverter, goes under authenticatorData. The key names match those the
 * deserializer in this package reads, so each can read the other's output.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.appattest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;

import java.io.IOException;

public final class DCAssertionObjectSerializer extends StdSerializer<DCAssertionObject> {

    private static final String SIGNATURE_LABEL = "signature";
    private static final String AUTHENTICATOR_DATA_LABEL = "authenticatorData";

    private final AuthenticatorDataConverter authenticatorDataConverter;

    public DCAssertionObjectSerializer(CBORConverter cborConverter) {
        super(DCAssertionObject.class);
        this.authenticatorDataConverter = new AuthenticatorDataConverter(
                new AuthenticatorExtensionConverter(cborConverter),
                new AttestedCredentialDataConverter(cborConverter),
                new AuthenticatorDataFlagsConverter()
        );
    }

    @Override
    public void serialize(DCAssertionObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(2);
        gen.writeBinaryField(SIGNATURE_LABEL, value.getSignature());

        byte[] authenticatorData = authenticatorDataConverter.encode(value.getAuthenticatorData());
        gen.writeBinaryField(AUTHENTICATOR_DATA_LABEL, authenticatorData);
        gen.writeEndObject();
        gen.close();
    }
}
