/*
 * Writes a COSEAlgorithmIdentifier as the bare integer it carries, the reverse of
 * COSEAlgorithmIdentifierDeserializer.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.cose;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import java.io.IOException;

public final class COSEAlgorithmIdentifierSerializer extends StdSerializer<COSEAlgorithmIdentifier> {

    public COSEAlgorithmIdentifierSerializer() {
        super(COSEAlgorithmIdentifier.class);
    }

    /**
     * No map or wrapper is written, so the number stands directly as the value under a COSE key
     * label or a statement's alg field.
     */
    @Override
    public void serialize(COSEAlgorithmIdentifier value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Writes the COSE integer, e.g. -7 for ES256.
        gen.writeNumber(value.getValue());
    }
}
