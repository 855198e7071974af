/*
 * Encodes an apple-appattest statement as a two-entry CBOR map: the certificate list through the
 * provider, then the receipt as a byte string.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAppAttestationStatement;

import java.io.IOException;

/**
 * Writes the apple-appattest attStmt {x5c, receipt}.
 */
public final class AppleAppAttestationStatementSerializer extends StdSerializer<AppleAppAttestationStatement> {

    private static final String X5C_LABEL = "x5c";
    private static final String RECEIPT_LABEL = "receipt";

    public AppleAppAttestationStatementSerializer() {
        super(AppleAppAttestationStatement.class);
    }

    /**
     * The header count 2 must match the two fields that follow.
     */
    @Override
    public void serialize(AppleAppAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(2);
        provider.defaultSerializeField(X5C_LABEL, value.getX5c(), gen);
        // The receipt is written as one byte string, unchanged from the model.
        gen.writeBinaryField(RECEIPT_LABEL, value.getReceipt());
        gen.writeEndObject();
    }
}
