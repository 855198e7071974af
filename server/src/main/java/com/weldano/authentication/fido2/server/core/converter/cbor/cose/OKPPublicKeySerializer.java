/*
 * Encodes an OKPPublicKey as a four-entry CBOR map with integer keys. It uses
 * COSEPublicKeyDeserializer's labels and key type value, so the map reads back as the same key
 * type.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.cose;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.common.cose.OKPPublicKey;

import java.io.IOException;

/**
 * Writes an OKP COSE_Key {1: 1, 3: alg, -1: crv, -2: x}.
 */
public final class OKPPublicKeySerializer extends StdSerializer<OKPPublicKey> {

    public OKPPublicKeySerializer() {
        super(OKPPublicKey.class);
    }

    @Override
    public void serialize(OKPPublicKey value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        CBORGenerator generator = (CBORGenerator) gen;
        // The count 4 covers kty, alg, crv and x; this key type has no y.
        generator.writeStartObject(4);
        // Field ids are written as CBOR integers, matching the integer labels the deserializer
        // looks up.
        generator.writeFieldId(COSEPublicKeyDeserializer.KEY_TYPE_LABEL);
        generator.writeNumber(COSEPublicKeyDeserializer.KEY_TYPE_OKP);
        generator.writeFieldId(COSEPublicKeyDeserializer.ALGORITHM_LABEL);
        generator.writeNumber(value.getAlgorithm().getValue());
        generator.writeFieldId(COSEPublicKeyDeserializer.CURVE_LABEL);
        generator.writeNumber(value.getCurve().getValue());
        // x is the only coordinate and is written as raw bytes.
        generator.writeFieldId(COSEPublicKeyDeserializer.X_LABEL);
        generator.writeBinary(value.getX());
        generator.writeEndObject();
    }
}
