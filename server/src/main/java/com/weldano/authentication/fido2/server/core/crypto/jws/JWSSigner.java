package com.weldano.authentication.fido2.server.core.crypto.jws;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.weldano.authentication.fido2.server.core.crypto.jws.jackson.JOSEAlgorithmIdentifierDeserializer;
import com.weldano.authentication.fido2.server.core.crypto.jws.jackson.JOSEAlgorithmIdentifierSerializer;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEHeader;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.Base64Encoder;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * Creates a JWS in the compact serialization (RFC 7515 §7.1). Header and payload are written as
 * JSON with absent values left out; alg is written in its JOSE form, e.g. "ES256".
 */
public final class JWSSigner {

    /**
     * Built once and shared. A Jackson ObjectMapper may be used from several threads once
     * configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .registerModule(new SimpleModule()
                    .addSerializer(new JOSEAlgorithmIdentifierSerializer())
                    .addDeserializer(JOSEAlgorithmIdentifier.class, new JOSEAlgorithmIdentifierDeserializer()))
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Don't let anyone instantiate this class.
     */
    private JWSSigner() {
    }

    @SneakyThrows
    public static <T> String sign(JOSEHeader header, T payload, PrivateKey privateKey) {
        // The signature covers exactly this string, so header and payload are serialized once and
        // the same text is reused in the output.
        String signingInput = Base64Encoder.urlEncode(OBJECT_MAPPER.writeValueAsBytes(header)) + "."
                + Base64Encoder.urlEncode(OBJECT_MAPPER.writeValueAsBytes(payload));

        // Base64url text and the dots are all ASCII, so this encoding maps the signing input byte
        // for byte.
        byte[] signature = SignatureUtil.sign(privateKey, signingInput.getBytes(StandardCharsets.US_ASCII),
                SignatureAlgorithmMapper.getSignatureAlgorithm(header.getAlg()));
        // Only ECDSA output needs reshaping. JCA RSA and EdDSA signatures already have the byte
        // form JWS uses.
        if (privateKey instanceof ECPrivateKey) {
            signature = toConcatenatedRS(signature, ((ECPrivateKey) privateKey).getParams().getCurve().getField().getFieldSize());
        }

        return signingInput + "." + Base64Encoder.urlEncode(signature);
    }

    /**
     * JCA gives ECDSA signatures as a DER SEQUENCE of r and s; JWS wants r || s, each the size of
     * the curve's field in bytes (RFC 7518 §3.4).
     */
    private static byte[] toConcatenatedRS(byte[] derSignature, int fieldSize) {
        // Rounds bits up to bytes: P-256 gives 32, so the signature is 64 bytes, and P-521 gives
        // 66, so it is 132 bytes.
        int length = (fieldSize + 7) / 8;
        ASN1Sequence sequence = ASN1Sequence.getInstance(derSignature);

        // Each value is left-padded with zeros to length, and DER's sign byte is dropped. A value
        // wider than length throws IllegalArgumentException.
        return Arrays.concatenate(
                BigIntegers.asUnsignedByteArray(length, ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue()),
                BigIntegers.asUnsignedByteArray(length, ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue()));
    }
}
