/*
 * Holds the authenticator's answer to an authentication request as strings. It adds
 * authenticatorData, signature and userHandle to the clientDataJSON kept by the parent.
 */
package com.weldano.authentication.fido2.server.core.model.authentication;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Equality and toString also cover the parent's clientDataJSON, so two responses that differ only
 * in that field are not equal.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class AuthenticatorAssertionResponse extends AuthenticatorResponse {
    private final String authenticatorData;
    private final String signature;
    private final String userHandle;

    public AuthenticatorAssertionResponse(String clientDataJSON, String authenticatorData, String signature,
                                          String userHandle) {
        // clientDataJSON is handed to the parent, which owns that field.
        super(clientDataJSON);
        this.authenticatorData = authenticatorData;
        this.signature = signature;
        this.userHandle = userHandle;
    }
}
