package com.weldano.authentication.fido2.server.support.appattest.model;

import java.security.KeyPair;
import java.security.cert.Certificate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * In-memory model of a Secure Enclave public-key credential source, keeping the key pair
 * together with its attestation certificate and signature counter.
 *
 * @see com.weldano.authentication.fido2.server.support.appattest.SecureEnclave
 */
@Getter
@EqualsAndHashCode
@ToString
public final class SecureEnclavePublicKeyCredentialSource {

    /** Application identifier. */
    private final String appId;

    /** Key identifier. */
    private final String keyId;

    /** The key pair held by the Secure Enclave. */
    private final KeyPair keyPair;

    /** Signature counter. */
    @Setter
    private long signCount;

    /** The attestation certificate for this credential's key. */
    @Setter
    private Certificate attestationCertificate;

    /**
     * Constructs a credential source with the given identifiers and key pair.
     *
     * @param appId application identifier
     * @param keyId key identifier
     * @param keyPair  the key pair
     */
    public SecureEnclavePublicKeyCredentialSource(String appId, String keyId, KeyPair keyPair) {
        // Counter starts at 0 and the attestation certificate at null until their setters are
        // called; the identifiers and key pair can never be replaced afterwards.
        this.appId = appId;
        this.keyId = keyId;
        this.keyPair = keyPair;
    }

    /**
     * Increments the signature counter by one.
     */
    public void incrementSignCount() {
        // Not synchronized: concurrent increments on one instance can lose updates. Counting from
        // 0 gives 1 after the first signature.
        this.signCount += 1;
    }

}
