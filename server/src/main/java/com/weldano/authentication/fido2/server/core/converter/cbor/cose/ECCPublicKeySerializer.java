/*
 * Encodes an ECCPublicKey as a five-entry CBOR map with integer keys. Its labels and key type
 * value come from COSEPublicKeyDeserializer, so the written map reads back through that class.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.cose;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.common.cose.ECCPublicKey;

import java.io.IOException;

/**
 * Writes an EC2 COSE_Key {1: 2, 3: alg, -1: crv, -2: x, -3: y}.
 */
public final class ECCPublicKeySerializer extends StdSerializer<ECCPublicKey> {

    public ECCPublicKeySerializer() {
        super(ECCPublicKey.class);
    }

    @Override
    public void serialize(ECCPublicKey value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The cast ties this serializer to a CBOR generator.
        CBORGenerator generator = (CBORGenerator) gen;
        // The count 5 must match the five key/value pairs written below.
        generator.writeStartObject(5);
        // writeFieldId writes each label as a CBOR integer key, not as text.
        generator.writeFieldId(COSEPublicKeyDeserializer.KEY_TYPE_LABEL);
        generator.writeNumber(COSEPublicKeyDeserializer.KEY_TYPE_EC2);
        generator.writeFieldId(COSEPublicKeyDeserializer.ALGORITHM_LABEL);
        generator.writeNumber(value.getAlgorithm().getValue());
        generator.writeFieldId(COSEPublicKeyDeserializer.CURVE_LABEL);
        // crv is written as the curve's integer value.
        generator.writeNumber(value.getCurve().getValue());
        generator.writeFieldId(COSEPublicKeyDeserializer.X_LABEL);
        // x and y are written as byte strings, unchanged from the model.
        generator.writeBinary(value.getX());
        generator.writeFieldId(COSEPublicKeyDeserializer.Y_LABEL);
        generator.writeBinary(value.getY());
        generator.writeEndObject();
    }
}
