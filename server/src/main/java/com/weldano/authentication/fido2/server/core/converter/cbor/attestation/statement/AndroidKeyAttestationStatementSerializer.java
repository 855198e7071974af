/*
 * Encodes an android-key statement as a definite-length CBOR map whose alg and x5c go through the
 * provider and whose sig is written as raw bytes.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidKeyAttestationStatement;

import java.io.IOException;

/**
 * Writes the android-key attStmt {alg, sig, x5c}.
 */
public final class AndroidKeyAttestationStatementSerializer extends StdSerializer<AndroidKeyAttestationStatement> {

    private static final String ALG_LABEL = "alg";
    private static final String SIG_LABEL = "sig";
    private static final String X5C_LABEL = "x5c";

    public AndroidKeyAttestationStatementSerializer() {
        super(AndroidKeyAttestationStatement.class);
    }

    /**
     * The header count 3 must stay equal to the number of fields written below.
     */
    @Override
    public void serialize(AndroidKeyAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(3);
        // alg is handed to whatever serializer the provider holds for its type, not written as a
        // plain number here.
        provider.defaultSerializeField(ALG_LABEL, value.getAlg(), gen);
        gen.writeBinaryField(SIG_LABEL, value.getSig());
        // The provider serializes x5c as one list value.
        provider.defaultSerializeField(X5C_LABEL, value.getX5c(), gen);
        gen.writeEndObject();
    }
}
