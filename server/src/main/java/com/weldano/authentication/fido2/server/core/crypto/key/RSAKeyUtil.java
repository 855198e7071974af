package com.weldano.authentication.fido2.server.core.crypto.key;

import com.weldano.authentication.fido2.server.core.crypto.encoder.SubjectPublicKeyInfoEncoder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * {@link RSAPublicKey}를 생성하기 위한 유틸리티 클래스.
 */
public final class RSAKeyUtil {
    private static final String ALGORITHM = "RSA";

    private static final KeyFactory KEY_FACTORY;

    private static final KeyPairGenerator RSA1024_KEY_PAIR_GENERATOR;

    private static final KeyPairGenerator RSA2048_KEY_PAIR_GENERATOR;

    private static final KeyPairGenerator RSA4096_KEY_PAIR_GENERATOR;

    static {
        try {
            KEY_FACTORY = getKeyFactory();
            // All three RSA generators are built eagerly when the class loads, so first use pays
            // no setup cost; their sizes are fixed at 1024, 2048 and 4096 bits.
            RSA1024_KEY_PAIR_GENERATOR = getRSAKeyPairGenerator(1024);
            RSA2048_KEY_PAIR_GENERATOR = getRSAKeyPairGenerator(2048);
            RSA4096_KEY_PAIR_GENERATOR = getRSAKeyPairGenerator(4096);
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    
    /**
     * Don't let anyone instantiate this class.
     */
    private RSAKeyUtil() {
    }

    /**
     * x509 PEM으로 {@link RSAPublicKey}를 생성한다.
     *
     * @param x509PEM x509 PEM
     * @return RSAPublicKey
     */
    public static RSAPublicKey publicKey(String x509PEM) throws InvalidKeySpecException {
        return (RSAPublicKey) SubjectPublicKeyInfoEncoder.getPublicKey(x509PEM, KEY_FACTORY);
    }

    /**
     * 바이트 배열로부터 {@link RSAPublicKey}를 생성한다.
     *
     * @param der DER(X.509) 형식으로 공개 키를 나타내는 바이트 배열
     * @return RSAPublicKey
     */
    public static RSAPublicKey publicKey(byte[] der) throws InvalidKeySpecException {
        return (RSAPublicKey) SubjectPublicKeyInfoEncoder.getPublicKey(der, KEY_FACTORY);
    }

    /**
     * n(modulus)과 e(public exponent) 값을 나타내는 바이트 배열로부터 {@link RSAPublicKey}를 생성한다.
     *
     * @param n 공개 키의 모듈러스를 나타내는 바이트 배열
     * @param e 공개 키의 공개 지수를 나타내는 바이트 배열
     * @return RSAPublicKey
     */
    public static RSAPublicKey publicKey(byte[] n, byte[] e) throws InvalidKeySpecException {
        // Signum 1 keeps the modulus and exponent positive even when their first byte is 0x80 or
        // higher.
        BigInteger modulus = new BigInteger(1, n);
        BigInteger publicExponent = new BigInteger(1, e);
        return publicKey(modulus, publicExponent);
    }

    /**
     * 모듈러스 n과 공개 지수 e로 {@link RSAPublicKey}를 생성한다.
     *
     * @param modulus        모듈러스 n
     * @param publicExponent 공개 지수 e
     * @return RSAPublicKey
     */
    public static RSAPublicKey publicKey(BigInteger modulus, BigInteger publicExponent)
            throws InvalidKeySpecException {
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        // The key factory may throw InvalidKeySpecException when the modulus or exponent it
        // receives is not acceptable.
        return (RSAPublicKey) KEY_FACTORY.generatePublic(rsaPublicKeySpec);
    }

    /**
     * {@link RSAPublicKey}를 x509 PEM으로 변환한다.
     *
     * @param rsaPublicKey RSAPublicKey
     * @return x509 PEM
     */
    public static String toX509PEM(RSAPublicKey rsaPublicKey) {
        return SubjectPublicKeyInfoEncoder.getX509PEM(rsaPublicKey);
    }

    /**
     * 특정 키 크기에 따라 {@link KeyPair}를 생성한다.
     *
     * @param rsaKeySize RSA 키 크기
     * @return KeyPair
     */
    public static KeyPair generateKeyPair(RSAKeySize rsaKeySize) {
        // All callers share the single generator that belongs to each size.
        return rsaKeySize.getKeyPairGenerator().generateKeyPair();
    }

    private static KeyFactory getKeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(ALGORITHM);
    }

    private static KeyPairGenerator getRSAKeyPairGenerator(final int size) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
        keyPairGenerator.initialize(size);
        return keyPairGenerator;
    }

    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public enum RSAKeySize {
        SIZE_1024(1024, RSA1024_KEY_PAIR_GENERATOR),
        SIZE_2048(2048, RSA2048_KEY_PAIR_GENERATOR),
        SIZE_4096(4096, RSA4096_KEY_PAIR_GENERATOR);

        private final int size;

        private final KeyPairGenerator keyPairGenerator;
    }
}
