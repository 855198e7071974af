/*
 * Encodes an RSAPublicKey as a four-entry CBOR map with integer keys taken from
 * COSEPublicKeyDeserializer, so the key type written here selects the RSA branch there.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.cose;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey;

import java.io.IOException;

/**
 * Writes an RSA COSE_Key {1: 3, 3: alg, -1: n, -2: e}.
 */
public final class RSAPublicKeySerializer extends StdSerializer<RSAPublicKey> {

    public RSAPublicKeySerializer() {
        super(RSAPublicKey.class);
    }

    @Override
    public void serialize(RSAPublicKey value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        CBORGenerator generator = (CBORGenerator) gen;
        // The count 4 covers kty, alg, n and e.
        generator.writeStartObject(4);
        generator.writeFieldId(COSEPublicKeyDeserializer.KEY_TYPE_LABEL);
        generator.writeNumber(COSEPublicKeyDeserializer.KEY_TYPE_RSA);
        generator.writeFieldId(COSEPublicKeyDeserializer.ALGORITHM_LABEL);
        generator.writeNumber(value.getAlgorithm().getValue());
        // N_LABEL is -1, the same number EC keys use for crv; the kty written above tells the
        // reader which is meant.
        generator.writeFieldId(COSEPublicKeyDeserializer.N_LABEL);
        generator.writeBinary(value.getN());
        // e is written as a byte string, not as an integer.
        generator.writeFieldId(COSEPublicKeyDeserializer.E_LABEL);
        generator.writeBinary(value.getE());
        generator.writeEndObject();
    }
}
