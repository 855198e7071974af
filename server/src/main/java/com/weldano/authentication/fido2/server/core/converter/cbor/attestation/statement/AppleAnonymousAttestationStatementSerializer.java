/*
 * Encodes an apple statement as a one-entry CBOR map that holds only its certificate list.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAnonymousAttestationStatement;

import java.io.IOException;

/**
 * Writes the apple attStmt {x5c}.
 */
public final class AppleAnonymousAttestationStatementSerializer extends StdSerializer<AppleAnonymousAttestationStatement> {

    private static final String X5C_LABEL = "x5c";

    public AppleAnonymousAttestationStatementSerializer() {
        super(AppleAnonymousAttestationStatement.class);
    }

    /**
     * Header count 1 matches the single field written; adding a field here means raising it as
     * well.
     */
    @Override
    public void serialize(AppleAnonymousAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(1);
        // The list goes through the provider, which picks the serializer for its element type.
        provider.defaultSerializeField(X5C_LABEL, value.getX5c(), gen);
        gen.writeEndObject();
    }
}
