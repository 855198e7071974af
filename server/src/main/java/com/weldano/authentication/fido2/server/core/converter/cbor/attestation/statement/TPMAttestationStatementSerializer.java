/*
 * Encodes a tpm statement as a six-entry CBOR map. alg and x5c go through the provider, sig,
 * pubArea and certInfo are written as byte strings, and ver is written as text.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.TPMAttestationStatement;

import java.io.IOException;

/**
 * Writes the tpm attStmt {alg, sig, ver, x5c, pubArea, certInfo}.
 */
public final class TPMAttestationStatementSerializer extends StdSerializer<TPMAttestationStatement> {

    private static final String ALG_LABEL = "alg";
    private static final String SIG_LABEL = "sig";
    private static final String VER_LABEL = "ver";
    private static final String X5C_LABEL = "x5c";
    private static final String PUB_AREA_LABEL = "pubArea";
    private static final String CERT_INFO_LABEL = "certInfo";

    public TPMAttestationStatementSerializer() {
        super(TPMAttestationStatement.class);
    }

    /**
     * The fixed count 6 means every field is always written; the header and the six writes below
     * must change together.
     */
    @Override
    public void serialize(TPMAttestationStatement value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        ((CBORGenerator) gen).writeStartObject(6);
        // alg is serialized by whatever the provider holds for its type.
        provider.defaultSerializeField(ALG_LABEL, value.getAlg(), gen);
        gen.writeBinaryField(SIG_LABEL, value.getSig());
        gen.writeStringField(VER_LABEL, value.getVer());
        provider.defaultSerializeField(X5C_LABEL, value.getX5c(), gen);
        // pubArea and certInfo are passed through as the raw bytes held by the model.
        gen.writeBinaryField(PUB_AREA_LABEL, value.getPubArea());
        gen.writeBinaryField(CERT_INFO_LABEL, value.getCertInfo());
        gen.writeEndObject();
    }
}
