/*
 * Translates between COSE and JOSE algorithm identifiers, COSE elliptic-curve identifiers and the
 * signature enum constants, using five unmodifiable maps filled once in a static block. The two
 * reverse maps are built by inverting the forward maps after those are filled, so a pairing added
 * to a forward map appears in its reverse map automatically. Every lookup is a plain map get that
 * returns null rather than throwing when an identifier, curve or algorithm has no entry, so
 * callers must check the result.
 */
package com.weldano.authentication.fido2.server.core.crypto.signature;

import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEEllipticCurve;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class SignatureAlgorithmMapper {
    /**
     * This map has no EdDSA entry, so getSignatureAlgorithm(COSEAlgorithmIdentifier.EdDSA) returns
     * null and the EdDSA schemes are reachable only by curve.
     */
    private static final Map<COSEAlgorithmIdentifier, BaseSignatureAlgorithm> SIGNATURE_ALGORITHM_MAP;

    private static final Map<BaseSignatureAlgorithm, COSEAlgorithmIdentifier> REVERSE_SIGNATURE_ALGORITHM_MAP;

    /**
     * Maps each curve to a scheme: P521 maps to ES512, SECP256K1 to ES256K, and the two Edwards
     * curves to their EdDSA constants.
     */
    private static final Map<COSEEllipticCurve, BaseSignatureAlgorithm> EC_CURVE_SIGNATURE_ALGORITHM_MAP;

    private static final Map<JOSEAlgorithmIdentifier, BaseSignatureAlgorithm> JOSE_SIGNATURE_ALGORITHM_MAP;

    private static final Map<BaseSignatureAlgorithm, JOSEAlgorithmIdentifier> REVERSE_JOSE_SIGNATURE_ALGORITHM_MAP;

    static {
        // EnumMap keeps entries in enum declaration order and rejects a null key on put.
        Map<COSEAlgorithmIdentifier, BaseSignatureAlgorithm> signatureAlgMap = new EnumMap<>(COSEAlgorithmIdentifier.class);
        signatureAlgMap.put(COSEAlgorithmIdentifier.RS1, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS1);
        signatureAlgMap.put(COSEAlgorithmIdentifier.RS256, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS256);
        signatureAlgMap.put(COSEAlgorithmIdentifier.RS384, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS384);
        signatureAlgMap.put(COSEAlgorithmIdentifier.RS512, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS512);
        signatureAlgMap.put(COSEAlgorithmIdentifier.PS256, RSASignatureAlgorithm.RSAPSSSAlgorithm.PS256);
        signatureAlgMap.put(COSEAlgorithmIdentifier.PS384, RSASignatureAlgorithm.RSAPSSSAlgorithm.PS384);
        signatureAlgMap.put(COSEAlgorithmIdentifier.PS512, RSASignatureAlgorithm.RSAPSSSAlgorithm.PS512);
        signatureAlgMap.put(COSEAlgorithmIdentifier.ES256, ECSignatureAlgorithm.ECDSAAlgorithm.ES256);
        signatureAlgMap.put(COSEAlgorithmIdentifier.ES384, ECSignatureAlgorithm.ECDSAAlgorithm.ES384);
        signatureAlgMap.put(COSEAlgorithmIdentifier.ES512, ECSignatureAlgorithm.ECDSAAlgorithm.ES512);
        signatureAlgMap.put(COSEAlgorithmIdentifier.ES256K, ECSignatureAlgorithm.ECDSAAlgorithm.ES256K);
        SIGNATURE_ALGORITHM_MAP = Collections.unmodifiableMap(signatureAlgMap);

        // A HashMap is used because its keys come from several enum types. The inversion is
        // one-to-one because each scheme appears only once as a value in the forward map.
        Map<BaseSignatureAlgorithm, COSEAlgorithmIdentifier> reverseAlgMap = new HashMap<>();
        for (Map.Entry<COSEAlgorithmIdentifier, BaseSignatureAlgorithm> entry : SIGNATURE_ALGORITHM_MAP.entrySet()) {
            reverseAlgMap.put(entry.getValue(), entry.getKey());
        }
        // These entries are added after the inversion and are many-to-one: both EdDSA schemes map
        // back to the single EdDSA identifier. A round trip from ED448 therefore gives EdDSA, but
        // looking up EdDSA in the forward map gives null.
        reverseAlgMap.put(ECSignatureAlgorithm.EdDSAAlgorithm.ED25519, COSEAlgorithmIdentifier.EdDSA);
        reverseAlgMap.put(ECSignatureAlgorithm.EdDSAAlgorithm.ED448, COSEAlgorithmIdentifier.EdDSA);
        REVERSE_SIGNATURE_ALGORITHM_MAP = Collections.unmodifiableMap(reverseAlgMap);

        // Curve lookup is the only path in this class that yields an EdDSA constant, with ED25519
        // and ED448 each keyed by their own curve.
        Map<COSEEllipticCurve, BaseSignatureAlgorithm> ecCurveSignatureAlgMap = new EnumMap<>(COSEEllipticCurve.class);
        ecCurveSignatureAlgMap.put(COSEEllipticCurve.P256, ECSignatureAlgorithm.ECDSAAlgorithm.ES256);
        ecCurveSignatureAlgMap.put(COSEEllipticCurve.P384, ECSignatureAlgorithm.ECDSAAlgorithm.ES384);
        ecCurveSignatureAlgMap.put(COSEEllipticCurve.P521, ECSignatureAlgorithm.ECDSAAlgorithm.ES512);
        ecCurveSignatureAlgMap.put(COSEEllipticCurve.SECP256K1, ECSignatureAlgorithm.ECDSAAlgorithm.ES256K);
        ecCurveSignatureAlgMap.put(COSEEllipticCurve.ED25519, ECSignatureAlgorithm.EdDSAAlgorithm.ED25519);
        ecCurveSignatureAlgMap.put(COSEEllipticCurve.ED448, ECSignatureAlgorithm.EdDSAAlgorithm.ED448);
        EC_CURVE_SIGNATURE_ALGORITHM_MAP = Collections.unmodifiableMap(ecCurveSignatureAlgMap);

        // Covers nine schemes. RS1, ES256K and the EdDSA schemes have no JOSE entry, so
        // getJOSEAlgorithmIdentifier returns null for them.
        Map<JOSEAlgorithmIdentifier, BaseSignatureAlgorithm> joseSignatureAlgMap = new EnumMap<>(JOSEAlgorithmIdentifier.class);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.RS256, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS256);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.RS384, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS384);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.RS512, RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS512);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.PS256, RSASignatureAlgorithm.RSAPSSSAlgorithm.PS256);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.PS384, RSASignatureAlgorithm.RSAPSSSAlgorithm.PS384);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.PS512, RSASignatureAlgorithm.RSAPSSSAlgorithm.PS512);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.ES256, ECSignatureAlgorithm.ECDSAAlgorithm.ES256);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.ES384, ECSignatureAlgorithm.ECDSAAlgorithm.ES384);
        joseSignatureAlgMap.put(JOSEAlgorithmIdentifier.ES512, ECSignatureAlgorithm.ECDSAAlgorithm.ES512);
        JOSE_SIGNATURE_ALGORITHM_MAP = Collections.unmodifiableMap(joseSignatureAlgMap);

        // This inversion has no extra entries, so it holds exactly the nine schemes of the forward
        // JOSE map.
        Map<BaseSignatureAlgorithm, JOSEAlgorithmIdentifier> reverseJoseAlgMap = new HashMap<>();
        for (Map.Entry<JOSEAlgorithmIdentifier, BaseSignatureAlgorithm> entry : JOSE_SIGNATURE_ALGORITHM_MAP.entrySet()) {
            reverseJoseAlgMap.put(entry.getValue(), entry.getKey());
        }
        REVERSE_JOSE_SIGNATURE_ALGORITHM_MAP = Collections.unmodifiableMap(reverseJoseAlgMap);
    }

    /**
     * For example, COSEAlgorithmIdentifier.PS256 yields RSAPSSSAlgorithm.PS256. A null argument
     * also yields null, because an EnumMap returns null for a null key on get.
     */
    public static BaseSignatureAlgorithm getSignatureAlgorithm(COSEAlgorithmIdentifier coseAlgorithmIdentifier) {
        return SIGNATURE_ALGORITHM_MAP.get(coseAlgorithmIdentifier);
    }

    public static BaseSignatureAlgorithm getSignatureAlgorithm(COSEEllipticCurve coseEllipticCurve) {
        return EC_CURVE_SIGNATURE_ALGORITHM_MAP.get(coseEllipticCurve);
    }

    public static BaseSignatureAlgorithm getSignatureAlgorithm(JOSEAlgorithmIdentifier joseAlgorithmIdentifier) {
        return JOSE_SIGNATURE_ALGORITHM_MAP.get(joseAlgorithmIdentifier);
    }

    /**
     * Returns ES256K for the ES256K constant and EdDSA for either EdDSA constant.
     */
    public static COSEAlgorithmIdentifier getCOSEAlgorithmIdentifier(BaseSignatureAlgorithm signatureAlgorithm) {
        return REVERSE_SIGNATURE_ALGORITHM_MAP.get(signatureAlgorithm);
    }

    /**
     * The JOSE map is the narrower one: ES256 maps back to JOSE ES256, while ES256K yields null.
     */
    public static JOSEAlgorithmIdentifier getJOSEAlgorithmIdentifier(BaseSignatureAlgorithm signatureAlgorithm) {
        return REVERSE_JOSE_SIGNATURE_ALGORITHM_MAP.get(signatureAlgorithm);
    }
}
