package com.weldano.authentication.fido2.server.support.authenticator.model;

import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Result of makeRawCredential: the attestation object, its CBOR bytes and the extension outputs
 * (never null).
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AttestationResult {

    private final AttestationObject<? extends AttestationStatement> attestationObject;

    /**
     * Encoded unchanged into the client response, so they must be the CBOR encoding of
     * attestationObject; nothing re-derives them. equals compares the array contents.
     */
    private final byte[] attestationObjectBytes;

    private final Map<WebAuthnExtensionIdentifier, Object> extensionOutputs;

}
