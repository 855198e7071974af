/*
 * Encodes the none statement as an empty CBOR map, whatever the model holds.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.NoneAttestationStatement;

import java.io.IOException;

/**
 * Writes the none attStmt, an empty map.
 */
public final class NoneAttestationStatementSerializer extends StdSerializer<NoneAttestationStatement> {

    public NoneAttestationStatementSerializer() {
        super(NoneAttestationStatement.class);
    }

    /**
     * Declaring length 0 gives the one-byte empty map 0xa0; nothing is read from the value, so no
     * model field reaches the output.
     */
    @Override
    public void serialize(NoneAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(0);
        gen.writeEndObject();
    }
}
