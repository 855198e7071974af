/*
 * Encodes a packed statement as a definite-length CBOR map of alg and sig, plus x5c when the model
 * has a certificate list.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;

import java.io.IOException;
import java.util.List;

/**
 * Writes the packed attStmt {alg, sig, x5c}; x5c is left out for self attestation, where it is null.
 */
public final class PackedAttestationStatementSerializer extends StdSerializer<PackedAttestationStatement> {

    private static final String ALG_LABEL = "alg";
    private static final String SIG_LABEL = "sig";
    private static final String X5C_LABEL = "x5c";

    public PackedAttestationStatementSerializer() {
        super(PackedAttestationStatement.class);
    }

    /**
     * The header count depends on x5c, 2 without it and 3 with it, and must agree with the check
     * below.
     */
    @Override
    public void serialize(PackedAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // x5c is read once so that the count and the later check see the same value.
        List<byte[]> x5c = value.getX5c();
        ((CBORGenerator) gen).writeStartObject(x5c == null ? 2 : 3);
        provider.defaultSerializeField(ALG_LABEL, value.getAlg(), gen);
        gen.writeBinaryField(SIG_LABEL, value.getSig());
        // An empty but non-null list is still written, as an empty array.
        if (x5c != null) {
            provider.defaultSerializeField(X5C_LABEL, x5c, gen);
        }
        gen.writeEndObject();
    }
}
