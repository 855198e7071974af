/*
 * Reads a JSON token as text and maps it to the matching JOSEAlgorithmIdentifier constant, so
 * Jackson can build the alg field from JSON.
 */
package com.weldano.authentication.fido2.server.core.crypto.jws.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;

import java.io.IOException;

public final class JOSEAlgorithmIdentifierDeserializer extends StdDeserializer<JOSEAlgorithmIdentifier> {

    public JOSEAlgorithmIdentifierDeserializer() {
        super(JOSEAlgorithmIdentifier.class);
    }

    @Override
    public JOSEAlgorithmIdentifier deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // find matches the exact text against each constant's value, so "HS256" resolves but
        // "hs256" does not; text with no match makes find throw NoSuchElementException.
        return JOSEAlgorithmIdentifier.find(p.getValueAsString());
    }
}
