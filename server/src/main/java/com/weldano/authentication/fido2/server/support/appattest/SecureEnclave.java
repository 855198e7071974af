/*
 * Keeps P-256 EC key pairs in one process-wide in-memory map keyed by a key ID derived from the
 * public key. generateKey makes a pair, derives its ID as the hex SHA-256 of the X9.62
 * uncompressed public key, and stores it with the owning app ID. find later returns that entry.
 * The key generator and digest are static and shared, so the digest is locked around each use.
 */
package com.weldano.authentication.fido2.server.support.appattest;

import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.util.HexUtil;
import com.weldano.authentication.fido2.server.support.appattest.model.SecureEnclavePublicKeyCredentialSource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.concurrent.ConcurrentHashMap;

public class SecureEnclave {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still yield a
     * single instance.
     */
    private static SecureEnclave SECURE_ENCLAVE;

    private static final KeyPairGenerator keyPairGenerator;
    private static final MessageDigest messageDigest;

    static {
        try {
            keyPairGenerator = ECKeyUtil.EllipticCurve.SECP256R1.getKeyPairGenerator();
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Without these algorithms the class cannot load, and its first use fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    private final ConcurrentHashMap<String, SecureEnclavePublicKeyCredentialSource> map = new ConcurrentHashMap<>();

    private SecureEnclave() {
    }

    public static synchronized SecureEnclave getInstance() {
        if (SECURE_ENCLAVE == null) {
            SECURE_ENCLAVE = new SecureEnclave();
        }

        return SECURE_ENCLAVE;
    }

    public String generateKey(String appId) {
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        PublicKey publicKey = keyPair.getPublic();

        String keyId = generateKeyId((ECPublicKey) publicKey);
        save(keyId, appId, keyPair);

        return keyId;
    }

    /**
     * Returns null for an unknown key ID, so callers must check.
     */
    public SecureEnclavePublicKeyCredentialSource find(String keyId) {
        return map.get(keyId);
    }

    public String generateKeyId(ECPublicKey publicKey) {
        byte[] raw = ECKeyUtil.toX962UncompressedFormat(publicKey);
        byte[] hash;
        // MessageDigest holds state between calls, so concurrent threads hashing through this one
        // instance must take turns.
        synchronized (messageDigest) {
            hash = messageDigest.digest(raw);
        }
        return HexUtil.toHexString(hash);
    }

    private void save(String keyId, String appId, KeyPair keyPair) {
        // A second key with the same ID replaces the earlier entry.
        map.put(keyId, new SecureEnclavePublicKeyCredentialSource(appId, keyId, keyPair));
    }

}
