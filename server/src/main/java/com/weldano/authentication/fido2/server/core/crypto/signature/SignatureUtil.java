/*
 * Wraps the interface's sign and verify with argument checks, so a null key, message, signature or
 * algorithm fails fast with IllegalArgumentException before any Signature is created. After
 * validation it delegates unchanged to the algorithm's default or overridden methods, so provider
 * exceptions pass through to the caller.
 */
package com.weldano.authentication.fido2.server.core.crypto.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public final class SignatureUtil {
    private SignatureUtil() {
        // no-op
    }

    /**
     * An empty message passes validation, because only null is rejected.
     */
    public static byte[] sign(PrivateKey privateKey, byte[] messageBytes, BaseSignatureAlgorithm signatureAlgorithm) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        validateSignParameters(privateKey, messageBytes, signatureAlgorithm);
        return signatureAlgorithm.sign(privateKey, messageBytes);
    }

    /**
     * A signature that does not match returns false. Exceptions come from unusable keys,
     * unavailable algorithms or malformed signature bytes.
     */
    public static boolean verify(PublicKey publicKey, byte[] messageBytes, byte[] signatureBytes, BaseSignatureAlgorithm signatureAlgorithm) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        validateVerifyParameters(publicKey, messageBytes, signatureBytes, signatureAlgorithm);
        return signatureAlgorithm.verify(publicKey, messageBytes, signatureBytes);
    }

    private static void validateSignParameters(PrivateKey privateKey, byte[] messageBytes, BaseSignatureAlgorithm signatureAlgorithm) {
        if (privateKey == null) {
            throw new IllegalArgumentException("Private key cannot be null");
        }
        validateCommonParameters(messageBytes, signatureAlgorithm);
    }

    /**
     * The checks run in a fixed order (key, signature bytes, message, algorithm), so when several
     * arguments are null the exception message names the first one.
     */
    private static void validateVerifyParameters(PublicKey publicKey, byte[] messageBytes, byte[] signatureBytes, BaseSignatureAlgorithm signatureAlgorithm) {
        if (publicKey == null) {
            throw new IllegalArgumentException("Public key cannot be null");
        }
        if (signatureBytes == null) {
            throw new IllegalArgumentException("Signature bytes cannot be null");
        }
        validateCommonParameters(messageBytes, signatureAlgorithm);
    }

    /**
     * Shared by both paths, so the message and algorithm rules stay identical for signing and
     * verifying.
     */
    private static void validateCommonParameters(byte[] messageBytes, BaseSignatureAlgorithm signatureAlgorithm) {
        if (messageBytes == null) {
            throw new IllegalArgumentException("Message bytes cannot be null");
        }
        if (signatureAlgorithm == null) {
            throw new IllegalArgumentException("Signature algorithm cannot be null");
        }
    }
}
