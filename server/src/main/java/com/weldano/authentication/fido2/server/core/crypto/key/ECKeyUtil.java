/*
 * Builds EC and EdDSA public keys from PEM, DER, affine coordinates or raw bytes, encodes EC keys
 * as X9.62 uncompressed points, and generates key pairs for five fixed curves. The static
 * initializer registers the BouncyCastle provider and then creates the shared key factories, curve
 * parameter specs and key pair generators. The nested EllipticCurve enum reads those static
 * fields, so each constant carries its name, parameter spec and generator. Callers choose a curve
 * through that enum. Only the SECP constants have an ECParameterSpec, so coordinate-based building
 * works only for them, and raw-byte EdDSA building works only for the Ed constants.
 */
package com.weldano.authentication.fido2.server.core.crypto.key;

import com.weldano.authentication.fido2.server.core.crypto.encoder.SubjectPublicKeyInfoEncoder;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bouncycastle.jcajce.spec.RawEncodedKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * {@link ECPublicKey}를 생성하기 위한 유틸리티 클래스.
 */
public final class ECKeyUtil {
    /**
     * JCA name shared by the EC key factory, the named-curve parameter lookup and the SECP key
     * pair generators.
     */
    private static final String ALGORITHM = "EC";

    private static final String EDDSA_ALGORITHM = "EdDSA";

    private static final String ED25519_ALGORITHM = "Ed25519";

    private static final String ED448_ALGORITHM = "Ed448";

    /**
     * One factory serves every EC conversion: PEM, DER and point-based building all resolve
     * through it.
     */
    private static final KeyFactory KEY_FACTORY;

    /**
     * Used for PEM and DER input, where the encoded algorithm identifier inside the key picks
     * Ed25519 or Ed448.
     */
    private static final KeyFactory EDDSA_KEY_FACTORY;

    /**
     * Raw Ed keys carry no algorithm identifier, so the curve-specific factory has to be chosen by
     * the caller's EllipticCurve.
     */
    private static final KeyFactory ED25519_KEY_FACTORY;

    private static final KeyFactory ED448_KEY_FACTORY;

    /**
     * Explicit curve parameters resolved once by standard name; they feed the enum constants and
     * the generators below.
     */
    private static final ECParameterSpec EC_PARAMETER_SPEC_SECP256R1_CURVE;

    private static final ECParameterSpec EC_PARAMETER_SPEC_SECP384R1_CURVE;

    private static final ECParameterSpec EC_PARAMETER_SPEC_SECP521R1_CURVE;

    /**
     * Each generator is initialized once and then shared by every generateKeyPair call for its
     * curve.
     */
    private static final KeyPairGenerator SECP256R1_KEY_PAIR_GENERATOR;

    private static final KeyPairGenerator SECP384R1_KEY_PAIR_GENERATOR;

    private static final KeyPairGenerator SECP521R1_KEY_PAIR_GENERATOR;

    private static final KeyPairGenerator ED25519_KEY_PAIR_GENERATOR;

    private static final KeyPairGenerator ED448_KEY_PAIR_GENERATOR;

    static {
        // addProvider appends BouncyCastle at the lowest priority, so the lookups below can use it
        // for algorithms and key specs that earlier providers do not offer.
        Security.addProvider(new BouncyCastleProvider());

        try {
            KEY_FACTORY = getKeyFactory();
            EDDSA_KEY_FACTORY = getEdDSAKeyFactory();
            ED25519_KEY_FACTORY = getEd25519KeyFactory();
            ED448_KEY_FACTORY = getEd448KeyFactory();
            EC_PARAMETER_SPEC_SECP256R1_CURVE = getECParameterSpec("secp256r1");
            EC_PARAMETER_SPEC_SECP384R1_CURVE = getECParameterSpec("secp384r1");
            EC_PARAMETER_SPEC_SECP521R1_CURVE = getECParameterSpec("secp521r1");
            // Must run after the parameter specs above, because each generator is initialized from
            // one of them.
            SECP256R1_KEY_PAIR_GENERATOR = getKeyPairGenerator(EC_PARAMETER_SPEC_SECP256R1_CURVE);
            SECP384R1_KEY_PAIR_GENERATOR = getKeyPairGenerator(EC_PARAMETER_SPEC_SECP384R1_CURVE);
            SECP521R1_KEY_PAIR_GENERATOR = getKeyPairGenerator(EC_PARAMETER_SPEC_SECP521R1_CURVE);
            ED25519_KEY_PAIR_GENERATOR = getKeyPairGenerator(ED25519_ALGORITHM);
            ED448_KEY_PAIR_GENERATOR = getKeyPairGenerator(ED448_ALGORITHM);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException | InvalidAlgorithmParameterException e) {
            // Wraps any lookup failure, which leaves this class, and the enum that reads its
            // fields, unusable for the life of the class loader.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Don't let anyone instantiate this class.
     */
    private ECKeyUtil() {
    }

    /**
     * x509 PEM으로 {@link ECPublicKey}를 생성한다.
     *
     * @param x509PEM x509 PEM
     * @return ECPublicKey
     */
    public static ECPublicKey publicKey(String x509PEM) throws InvalidKeySpecException {
        return (ECPublicKey) SubjectPublicKeyInfoEncoder.getPublicKey(x509PEM, KEY_FACTORY);
    }

    /**
     * 바이트 배열로부터 {@link ECPublicKey}를 생성한다.
     *
     * @param der DER(X.509) 형식으로 공개 키를 나타내는 바이트 배열
     * @return ECPublicKey
     */
    public static ECPublicKey publicKey(byte[] der) throws InvalidKeySpecException {
        return (ECPublicKey) SubjectPublicKeyInfoEncoder.getPublicKey(der, KEY_FACTORY);
    }

    /**
     * 좌표를 원소로 하는 바이트 배열로부터 {@link ECPublicKey}를 생성한다.
     *
     * @param x              공개 키 X 좌표를 나타내는 바이트 배열
     * @param y              공개 키 Y 좌표를 나타내는 바이트 배열
     * @param ellipticCurve  타원 곡선
     * @return ECPublicKey
     */
    public static ECPublicKey publicKey(byte[] x, byte[] y, EllipticCurve ellipticCurve) throws InvalidKeySpecException {
        // Signum 1 reads the bytes as unsigned big-endian, so a first byte of 0xFF gives 255
        // rather than -1.
        BigInteger xCoordinate = new BigInteger(1, x);
        BigInteger yCoordinate = new BigInteger(1, y);
        ECPoint point = new ECPoint(xCoordinate, yCoordinate);
        // The ED25519 and ED448 constants hold a null spec, which ECPublicKeySpec rejects with
        // NullPointerException, so only SECP curves fit here.
        return publicKey(point, (ECParameterSpec) ellipticCurve.getEcParameterSpec());
    }

    /**
     * {@link ECPoint}와 {@link ECParameterSpec}으로부터 {@link ECPublicKey}를 생성한다.
     *
     * @param w      공개 키 W를 나타내는 {@link ECPoint}
     * @param params 알고리즘 파라미터를 나타내는 {@link ECParameterSpec}
     * @return ECPublicKey
     */
    public static ECPublicKey publicKey(ECPoint w, ECParameterSpec params) throws InvalidKeySpecException {
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(w, params);
        // The provider checks the spec and throws InvalidKeySpecException if it rejects it.
        return (ECPublicKey) KEY_FACTORY.generatePublic(publicKeySpec);
    }

    /**
     * {@link PublicKey}를 x509 PEM으로 변환한다.
     *
     * @param publicKey PublicKey
     * @return x509 PEM
     */
    public static String toX509PEM(PublicKey publicKey) {
        return SubjectPublicKeyInfoEncoder.getX509PEM(publicKey);
    }

    /**
     * 특정 타원곡선 타입에 따라 {@link KeyPair}를 생성한다.
     *
     * @param ellipticCurve 타원 곡선
     * @return KeyPair
     */
    public static KeyPair generateKeyPair(EllipticCurve ellipticCurve) {
        // The generator is shared per curve, and each call yields a new, independent key pair.
        return ellipticCurve.getKeyPairGenerator().generateKeyPair();
    }
    /**
     * ECC 공개 키를 X9.62 비압축 형식으로 인코딩합니다.
     *
     * @param publicKey ECC 공개 키
     * @return X9.62 비압축 형식의 바이트 배열
     */
    public static byte[] toX962UncompressedFormat(ECPublicKey publicKey) {
        ECPoint ecPoint = publicKey.getW();
        // Fixed width per coordinate, from the field size: 32 bytes for secp256r1, 48 for
        // secp384r1 and 66 for secp521r1.
        int pointByteLength = getExpectedLength(publicKey);

        // toByteArray is minimal two's complement: a 256-bit X with its top bit set comes out as
        // 33 bytes with a leading 0x00, and a small X comes out short. trimLeadingZero brings both
        // cases to pointByteLength.
        byte[] x = trimLeadingZero(ecPoint.getAffineX().toByteArray(), pointByteLength);
        byte[] y = trimLeadingZero(ecPoint.getAffineY().toByteArray(), pointByteLength);

        // x9.62 비압축 형식으로 인코딩
        byte[] uncompressedPoint = new byte[1 + x.length + y.length];
        // 0x04 marks an uncompressed point. The total length is 1 + 2 × width, for example 65
        // bytes for secp256r1.
        uncompressedPoint[0] = 0x04;
        System.arraycopy(x, 0, uncompressedPoint, 1, x.length);
        System.arraycopy(y, 0, uncompressedPoint, 1 + x.length, y.length);

        return uncompressedPoint;
    }

    /**
     * x509 PEM으로 {@link EdECPublicKey}를 생성한다.
     *
     * @param x509PEM x509 PEM
     * @return EdECPublicKey
     */
    public static EdECPublicKey edDSAPublicKey(String x509PEM) throws InvalidKeySpecException {
        // The general EdDSA factory accepts both Ed25519 and Ed448 DER, so the cast covers either
        // curve.
        return  (EdECPublicKey) SubjectPublicKeyInfoEncoder.getPublicKey(x509PEM, EDDSA_KEY_FACTORY);
    }

    /**
     * 바이트 배열로부터 {@link EdECPublicKey}를 생성한다.
     *
     * @param der DER(X.509) 형식으로 공개 키를 나타내는 바이트 배열
     * @return EdECPublicKey
     */
    public static EdECPublicKey edDSAPublicKey(byte[] der) throws InvalidKeySpecException {
        return  (EdECPublicKey) SubjectPublicKeyInfoEncoder.getPublicKey(der, EDDSA_KEY_FACTORY);
    }

    /**
     * Raw 공개 키로부터 {@link EdECPublicKey}를 생성한다.
     *
     * @param raw           raw 공개 키를 나타내는 바이트 배열
     * @param ellipticCurve 타원 곡선
     * @return EdECPublicKey
     */
    public static EdECPublicKey edDSAPublicKey(byte[] raw, EllipticCurve ellipticCurve) throws InvalidKeySpecException {
        switch (ellipticCurve) {
            case ED25519:
                // RawEncodedKeySpec holds the bare public key bytes with no ASN.1 wrapper, which
                // is why a curve-specific factory is needed.
                return (EdECPublicKey) ED25519_KEY_FACTORY.generatePublic(new RawEncodedKeySpec(raw));
            case ED448:
                return (EdECPublicKey) ED448_KEY_FACTORY.generatePublic(new RawEncodedKeySpec(raw));
            // The SECP constants land here, because raw encoding is handled only for the Ed
            // curves.
            default:
                throw new IllegalArgumentException("Not supported curve: " + ellipticCurve.getStdName());
        }
    }

    private static KeyFactory getKeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(ALGORITHM);
    }

    private static KeyPairGenerator getKeyPairGenerator(ECParameterSpec ecParameterSpec) throws NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
        keyPairGenerator.initialize(ecParameterSpec);
        return keyPairGenerator;
    }

    /**
     * No initialize call is made, so the generator uses the provider's defaults for the named Ed
     * algorithm.
     */
    private static KeyPairGenerator getKeyPairGenerator(String edDSAAlgorithm) throws NoSuchAlgorithmException {
        return KeyPairGenerator.getInstance(edDSAAlgorithm);
    }

    private static ECParameterSpec getECParameterSpec(String stdName) throws NoSuchAlgorithmException,
            InvalidParameterSpecException {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance(ALGORITHM);
        parameters.init(new ECGenParameterSpec(stdName));
        // Turns a named curve into explicit parameters (field, coefficients, generator, order),
        // which ECPublicKeySpec and the generators need.
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    private static int getExpectedLength(ECPublicKey publicKey) {
        ECParameterSpec params = publicKey.getParams();
        int fieldSize = params.getCurve().getField().getFieldSize();
        // Rounds bits up to whole bytes, for example 521 / 8.0 = 65.125, which becomes 66.
        return (int) Math.ceil(fieldSize / 8.0);
    }

    private static byte[] trimLeadingZero(byte[] input, int expectedLength) {
        // Drops a single leading byte, which covers the sign byte toByteArray adds: 33 bytes
        // starting with 0x00 become 32 when the width is 32.
        if (input.length > expectedLength && input[0] == 0) {
            byte[] trimmed = new byte[input.length - 1];
            System.arraycopy(input, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        // 좌표가 고정 길이보다 짧으면 앞을 0으로 채운다
        if (input.length < expectedLength) {
            byte[] padded = new byte[expectedLength];
            // Right-aligns the value, so a 31-byte coordinate with width 32 lands at offset 1 and
            // byte 0 stays zero.
            System.arraycopy(input, 0, padded, expectedLength - input.length, input.length);
            return padded;
        }
        // Input that already has the expected width is returned as the same array.
        return input;
    }

    private static KeyFactory getEdDSAKeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(EDDSA_ALGORITHM);
    }

    private static KeyFactory getEd448KeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(ED448_ALGORITHM);
    }

    private static KeyFactory getEd25519KeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(ED25519_ALGORITHM);
    }

    /**
     * Lombok generates the private constructor and the getters getStdName, getEcParameterSpec and
     * getKeyPairGenerator that the outer methods call.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public enum EllipticCurve {
        SECP256R1("secp256r1", EC_PARAMETER_SPEC_SECP256R1_CURVE, SECP256R1_KEY_PAIR_GENERATOR),
        SECP384R1("secp384r1", EC_PARAMETER_SPEC_SECP384R1_CURVE, SECP384R1_KEY_PAIR_GENERATOR),
        SECP521R1("secp521r1", EC_PARAMETER_SPEC_SECP521R1_CURVE, SECP521R1_KEY_PAIR_GENERATOR),
        /**
         * The Ed curves have no ECParameterSpec, so this field stays null and only the generator
         * is usable.
         */
        ED25519("Ed25519", null, ED25519_KEY_PAIR_GENERATOR),
        ED448("Ed448", null, ED448_KEY_PAIR_GENERATOR);

        private final String stdName;

        /**
         * Typed as AlgorithmParameterSpec so the Ed constants can hold null. Callers cast it to
         * ECParameterSpec before use.
         */
        private final AlgorithmParameterSpec ecParameterSpec;

        private final KeyPairGenerator keyPairGenerator;
    }
}
