/*
 * Encodes an android-safetynet statement as a two-entry CBOR map, with ver as text and response as
 * a byte string.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidSafetyNetAttestationStatement;

import java.io.IOException;

/**
 * Writes the android-safetynet attStmt {ver, response}.
 */
public final class AndroidSafetyNetAttestationStatementSerializer extends StdSerializer<AndroidSafetyNetAttestationStatement> {

    private static final String VER_LABEL = "ver";
    private static final String RESPONSE_LABEL = "response";

    public AndroidSafetyNetAttestationStatementSerializer() {
        super(AndroidSafetyNetAttestationStatement.class);
    }

    /**
     * The count 2 given to the header must match the two fields written below.
     */
    @Override
    public void serialize(AndroidSafetyNetAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(2);
        // ver is written as text, not as a number or bytes.
        gen.writeStringField(VER_LABEL, value.getVer());
        // response is written as one byte string, exactly as held in the model.
        gen.writeBinaryField(RESPONSE_LABEL, value.getResponse());
        gen.writeEndObject();
    }
}
