package com.weldano.authentication.fido2.server.support.authenticator.model;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Result of getAssertion. The authenticator data carries its encoded bytes, over which (followed
 * by the client data hash) the signature is made. attestationObject is null unless attestation
 * was asked for; the extension outputs are never null.
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AssertionResult {

    /**
     * Returned to the relying party as both the id and the rawId of the credential.
     */
    private final String credentialId;

    private final AuthenticatorData authenticatorData;

    /**
     * Raw signature bytes; the client does the base64url encoding. Lombok's equals compares the
     * array contents, not the reference.
     */
    private final byte[] signature;

    private final String userHandle;

    private final AttestationObject<? extends AttestationStatement> attestationObject;

    private final Map<WebAuthnExtensionIdentifier, Object> extensionOutputs;

}
