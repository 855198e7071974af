/*
 * Defines the common contract for signature schemes: each implementation supplies a JCA signature
 * name and a digest name. The inherited default methods turn those names into Signature and
 * MessageDigest instances and run one-shot sign and verify over a whole byte array.
 * Implementations override getSignatureInstance when the bare name is not enough, for example to
 * set parameters or pick a provider.
 */
package com.weldano.authentication.fido2.server.core.crypto.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public interface BaseSignatureAlgorithm {
    String HASH_ALGORITHM_SHA1 = "SHA-1";
    String HASH_ALGORITHM_SHA256 = "SHA-256";
    String HASH_ALGORITHM_SHA384 = "SHA-384";
    String HASH_ALGORITHM_SHA512 = "SHA-512";
    String HASH_ALGORITHM_SHAKE256_512 = "SHAKE256-512";
    String getAlgorithmName();
    String getHashAlgorithmName();

    default Signature getSignatureInstance() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        return Signature.getInstance(getAlgorithmName());
    }

    /**
     * The lookup uses only the digest name, and a name that no installed provider offers raises
     * NoSuchAlgorithmException.
     */
    default MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(getHashAlgorithmName());
    }

    /**
     * A fresh Signature is built on each call, so calls share no state. initSign must run before
     * update, and sign returns the encoded signature bytes.
     */
    default byte[] sign(PrivateKey privateKey, byte[] messageBytes) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature signature = getSignatureInstance();
        signature.initSign(privateKey);
        signature.update(messageBytes);
        return signature.sign();
    }

    /**
     * A signature that does not match returns false rather than throwing, but a malformed
     * signature encoding can still raise SignatureException from the provider.
     */
    default boolean verify(PublicKey publicKey, byte[] messageBytes, byte[] signatureBytes) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature signature = getSignatureInstance();

        signature.initVerify(publicKey);
        signature.update(messageBytes);

        return signature.verify(signatureBytes);
    }
}
