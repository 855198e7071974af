/*
 * Encodes a compound statement as a definite-length CBOR array of two-entry maps. In each map, fmt
 * comes from the contained statement's own format identifier, and attStmt is written by the
 * serializer the provider finds for that statement.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;

import java.io.IOException;
import java.util.List;

/**
 * Writes the compound attStmt: an array of {fmt, attStmt} maps, one per contained statement, in
 * list order.
 */
public final class CompoundAttestationStatementSerializer extends StdSerializer<CompoundAttestationStatement> {

    private static final String FORMAT_LABEL = "fmt";
    private static final String ATTESTATION_STATEMENT_LABEL = "attStmt";

    public CompoundAttestationStatementSerializer() {
        super(CompoundAttestationStatement.class);
    }

    /**
     * An empty list gives an empty array.
     */
    @Override
    public void serialize(CompoundAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        List<AttestationStatement> statements = value.getAttestationStatements();
        // The array header carries the list size, so the loop must write exactly one map per
        // element.
        gen.writeStartArray(statements, statements.size());
        for (AttestationStatement statement : statements) {
            ((CBORGenerator) gen).writeStartObject(2);
            gen.writeStringField(FORMAT_LABEL, statement.getFormatIdentifier().getValue());
            // The provider picks the serializer by the statement's runtime class, so each element
            // goes through its own format serializer.
            provider.defaultSerializeField(ATTESTATION_STATEMENT_LABEL, statement, gen);
            gen.writeEndObject();
        }
        gen.writeEndArray();
    }
}
