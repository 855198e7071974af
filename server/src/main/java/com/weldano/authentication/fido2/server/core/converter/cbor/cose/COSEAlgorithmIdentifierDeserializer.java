/*
 * Reads a COSE algorithm identifier from a CBOR integer and resolves it to the matching
 * COSEAlgorithmIdentifier.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.cose;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import java.io.IOException;

public final class COSEAlgorithmIdentifierDeserializer extends StdDeserializer<COSEAlgorithmIdentifier> {

    public COSEAlgorithmIdentifierDeserializer() {
        super(COSEAlgorithmIdentifier.class);
    }

    /**
     * The current token is read as a long; a non-numeric token makes getLongValue throw before
     * find is reached.
     */
    @Override
    public COSEAlgorithmIdentifier deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // An unknown value throws NoSuchElementException.
        return COSEAlgorithmIdentifier.find(p.getLongValue());
    }
}
