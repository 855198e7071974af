package com.weldano.authentication.fido2.server.support.authenticator.model;

import java.security.KeyPair;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * In-memory credential source held by an emulated authenticator (WebAuthn §4 public key credential
 * source), with its signature counter and the random that PRF outputs are derived from.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class PublicKeyCredentialSource {

    /** Credential ID, base64url without padding. */
    private final String credentialId;

    private final KeyPair keyPair;

    private final String rpId;

    /** User handle, base64url as the relying party gave it. */
    private final String userHandle;

    private final boolean backupEligible;

    /**
     * backedUp can change after creation, while backupEligible is fixed by the constructor.
     */
    @Setter
    private boolean backedUp;

    /**
     * Starts at 0 and changes only through incrementSignCount, by one per call.
     */
    private long signCount;

    /** Per-credential HMAC key of the PRF (hmac-secret) outputs. */
    @ToString.Exclude
    private final byte[] credRandom;

    public PublicKeyCredentialSource(String credentialId, KeyPair keyPair, String rpId, String userHandle,
                                     boolean backupEligible, byte[] credRandom) {
        this.credentialId = credentialId;
        this.keyPair = keyPair;
        this.rpId = rpId;
        this.userHandle = userHandle;
        this.backupEligible = backupEligible;
        // Kept as given, not copied, so a caller that changes its array also changes the PRF
        // outputs derived later.
        this.credRandom = credRandom;
    }

    public void incrementSignCount() {
        this.signCount += 1;
    }

}
