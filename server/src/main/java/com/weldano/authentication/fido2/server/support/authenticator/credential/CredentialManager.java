package com.weldano.authentication.fido2.server.support.authenticator.credential;

import com.weldano.authentication.fido2.server.support.authenticator.model.PublicKeyCredentialSource;

import java.util.List;

/**
 * Store of the credential sources an authenticator holds. findByCredentialId returns null for an
 * unknown ID.
 */
public interface CredentialManager {

    void save(PublicKeyCredentialSource credentialSource);

    PublicKeyCredentialSource findByCredentialId(String credentialId);

    /**
     * Returns an empty list when the RP has no credentials.
     */
    List<PublicKeyCredentialSource> findByRpId(String rpId);

    List<PublicKeyCredentialSource> findAll();

    boolean existsByCredentialId(String credentialId);

    boolean existsByRpId(String rpId);

    /**
     * Removes every credential whose RP ID and user handle both match. An empty match removes
     * nothing.
     */
    void deleteByRpIdAndUserHandle(String rpId, String userHandle);

    void reset();

}
