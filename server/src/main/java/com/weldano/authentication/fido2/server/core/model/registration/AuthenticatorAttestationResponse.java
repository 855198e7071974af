/*
 * Carries a client's registration answer. The client data JSON is held by the
 * AuthenticatorResponse superclass; this class adds the attestation object and the transports the
 * authenticator reported.
 */
package com.weldano.authentication.fido2.server.core.model.registration;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorResponse;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class AuthenticatorAttestationResponse extends AuthenticatorResponse {
    /**
     * Kept as the text received; nothing here decodes or checks it.
     */
    private final String attestationObject;
    private final List<AuthenticatorTransport> transports;

    public AuthenticatorAttestationResponse(String clientDataJSON, String attestationObject,
                                            List<AuthenticatorTransport> transports) {
        super(clientDataJSON);
        this.attestationObject = attestationObject;
        this.transports = transports;
    }
}
