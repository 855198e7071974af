/*
 * Encodes a fido-u2f statement as a two-entry CBOR map: sig as a byte string, then x5c through the
 * provider.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.FIDOU2FAttestationStatement;

import java.io.IOException;

/**
 * Writes the fido-u2f attStmt {sig, x5c}.
 */
public final class FIDOU2FAttestationStatementSerializer extends StdSerializer<FIDOU2FAttestationStatement> {

    private static final String SIG_LABEL = "sig";
    private static final String X5C_LABEL = "x5c";

    public FIDOU2FAttestationStatementSerializer() {
        super(FIDOU2FAttestationStatement.class);
    }

    /**
     * The header count 2 must equal the two fields written below.
     */
    @Override
    public void serialize(FIDOU2FAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(2);
        // sig is written as raw bytes, and no alg field is written for this format.
        gen.writeBinaryField(SIG_LABEL, value.getSig());
        // The provider serializes the certificate list as one list value.
        provider.defaultSerializeField(X5C_LABEL, value.getX5c(), gen);
        gen.writeEndObject();
    }
}
