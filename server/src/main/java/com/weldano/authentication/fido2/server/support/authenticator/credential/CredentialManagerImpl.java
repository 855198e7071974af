/*
 * Keeps credential sources in a LinkedHashMap keyed by credential ID. Lookups by ID go straight to
 * the map, while RP queries scan every entry in insertion order.
 */
package com.weldano.authentication.fido2.server.support.authenticator.credential;

import com.weldano.authentication.fido2.server.support.authenticator.model.PublicKeyCredentialSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * In-memory store, one per instance, keyed by credential ID in insertion order. Credentials are
 * lost when the process ends.
 */
public class CredentialManagerImpl implements CredentialManager {

    /**
     * Insertion order decides which credential getAssertion picks during discovery.
     */
    private final Map<String, PublicKeyCredentialSource> credentials = new LinkedHashMap<>();

    @Override
    public void save(PublicKeyCredentialSource credentialSource) {
        // Saving an existing ID replaces the entry but keeps its original position.
        credentials.put(credentialSource.getCredentialId(), credentialSource);
    }

    @Override
    public PublicKeyCredentialSource findByCredentialId(String credentialId) {
        return credentials.get(credentialId);
    }

    @Override
    public List<PublicKeyCredentialSource> findByRpId(String rpId) {
        // Linear scan; Objects.equals lets a null rpId match sources whose RP ID is null.
        return credentials.values().stream()
                .filter(e -> Objects.equals(e.getRpId(), rpId))
                .collect(Collectors.toList());
    }

    @Override
    public List<PublicKeyCredentialSource> findAll() {
        // A copy, so callers cannot change the store through it.
        return new ArrayList<>(credentials.values());
    }

    @Override
    public boolean existsByCredentialId(String credentialId) {
        return credentials.containsKey(credentialId);
    }

    @Override
    public boolean existsByRpId(String rpId) {
        return !findByRpId(rpId).isEmpty();
    }

    @Override
    public void deleteByRpIdAndUserHandle(String rpId, String userHandle) {
        // Removing through the values view deletes the map entries; both the RP ID and the user
        // handle must match.
        credentials.values().removeIf(e -> Objects.equals(e.getRpId(), rpId)
                && Objects.equals(e.getUserHandle(), userHandle));
    }

    @Override
    public void reset() {
        credentials.clear();
    }

}
