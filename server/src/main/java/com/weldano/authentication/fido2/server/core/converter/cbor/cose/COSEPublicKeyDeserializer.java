/*
 * Builds the public key model from a COSE_Key tree. The key type and algorithm are read first, and
 * the key type then selects which labels are read and which model class is built. Each label is
 * fetched through one lookup that fails on a missing key. It is then checked as an integer or a
 * byte string before use.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.cose;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEEllipticCurve;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.ECCPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.OKPPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import java.io.IOException;

/**
 * Reads a COSE_Key with integer labels (RFC 9052 §7, RFC 9053 §7, RFC 8230 §4) into the model class
 * of its key type. The labels are shared with the key serializers, which write the same fields back.
 */
public final class COSEPublicKeyDeserializer extends StdDeserializer<COSEPublicKey> {

    /**
     * Labels 1 and 3 are common to all key types; the negative labels name different fields
     * depending on the key type.
     */
    static final int KEY_TYPE_LABEL = 1;
    static final int ALGORITHM_LABEL = 3;
    static final int CURVE_LABEL = -1;
    static final int X_LABEL = -2;
    static final int Y_LABEL = -3;
    /**
     * N and E reuse -1 and -2, the same numbers as crv and x, so the key type must be known before
     * these are read.
     */
    static final int N_LABEL = -1;
    static final int E_LABEL = -2;

    /**
     * Key type values found under label 1; the key serializers write these same constants.
     */
    static final int KEY_TYPE_OKP = 1;
    static final int KEY_TYPE_EC2 = 2;
    static final int KEY_TYPE_RSA = 3;

    public COSEPublicKeyDeserializer() {
        super(COSEPublicKey.class);
    }

    @Override
    public COSEPublicKey deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode jsonNode = p.readValueAsTree();
        int keyType = getInt(jsonNode, KEY_TYPE_LABEL);
        // The algorithm is read before the key type is checked, so a missing or non-integer alg
        // fails even when the key type is unsupported.
        COSEAlgorithmIdentifier algorithm = COSEAlgorithmIdentifier.find(getInt(jsonNode, ALGORITHM_LABEL));

        // Example: {1: 2, 3: -7, -1: 1, -2: x, -3: y} takes the EC2 branch and yields an
        // ECCPublicKey with both coordinates.
        switch (keyType) {
            case KEY_TYPE_EC2:
                return new ECCPublicKey(algorithm, COSEEllipticCurve.find(getInt(jsonNode, CURVE_LABEL)),
                        getBytes(jsonNode, X_LABEL), getBytes(jsonNode, Y_LABEL));
            // OKP keys carry only x, so label -3 is never read here.
            case KEY_TYPE_OKP:
                return new OKPPublicKey(algorithm, COSEEllipticCurve.find(getInt(jsonNode, CURVE_LABEL)),
                        getBytes(jsonNode, X_LABEL));
            case KEY_TYPE_RSA:
                return new RSAPublicKey(algorithm, getBytes(jsonNode, N_LABEL), getBytes(jsonNode, E_LABEL));
            default:
                throw new IllegalArgumentException("Not supported COSE key type: " + keyType);
        }
    }

    /**
     * A missing label fails with its number in the message, e.g. "-2 key is missing in the COSE
     * key".
     */
    private static JsonNode get(JsonNode jsonNode, int label) {
        // Integer map keys come back from the tree as their decimal text.
        JsonNode value = jsonNode.get(String.valueOf(label));
        if (value == null) {
            throw new IllegalArgumentException(label + " key is missing in the COSE key");
        }

        return value;
    }

    private static int getInt(JsonNode jsonNode, int label) {
        JsonNode value = get(jsonNode, label);
        // Text, byte strings and numbers outside int range fail here instead of being coerced.
        if (!value.canConvertToInt()) {
            throw new IllegalArgumentException("Type of " + label + " value is not the integer");
        }

        return value.intValue();
    }

    private static byte[] getBytes(JsonNode jsonNode, int label) throws IOException {
        JsonNode value = get(jsonNode, label);
        // Only a byte string passes; text is refused rather than decoded through binaryValue.
        if (!(value instanceof BinaryNode)) {
            throw new IllegalArgumentException("Type of " + label + " value is not the byte array");
        }

        return value.binaryValue();
    }
}
