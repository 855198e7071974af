/*
 * Writes a JOSEAlgorithmIdentifier to JSON as a single string, the counterpart of the deserializer
 * that reads it back through find.
 */
package com.weldano.authentication.fido2.server.core.crypto.jws.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;

import java.io.IOException;

public final class JOSEAlgorithmIdentifierSerializer extends StdSerializer<JOSEAlgorithmIdentifier> {
    public JOSEAlgorithmIdentifierSerializer() {
        super(JOSEAlgorithmIdentifier.class);
    }

    @Override
    public void serialize(
            JOSEAlgorithmIdentifier value,
            JsonGenerator gen,
            SerializerProvider provider
    ) throws IOException {
        // Emits the value field rather than the enum constant's name, so NONE comes out as "none"
        // while the others match their names, e.g. RS256 as "RS256".
        gen.writeString(value.getValue());
    }
}
