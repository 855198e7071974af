/*
 * Immutable credential as returned by the client. It is generic over the AuthenticatorResponse
 * subclass it carries, such as AuthenticatorAssertionResponse, so the getter returns that subclass
 * without a cast.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import java.util.Map;

import lombok.Value;

/**
 * The type is always PUBLIC_KEY, set by the constructor.
 */
@Value
public class PublicKeyCredential<T extends AuthenticatorResponse> {
    String id;
    String rawId;
    T response;
    AuthenticatorAttachment authenticatorAttachment;
    Map<String, Object> clientExtensionResults;
    PublicKeyCredentialType type;

    public PublicKeyCredential(String id, String rawId, T response, AuthenticatorAttachment authenticatorAttachment,
                               Map<String, Object> clientExtensionResults) {
        this.id = id;
        this.rawId = rawId;
        this.response = response;
        this.authenticatorAttachment = authenticatorAttachment;
        this.clientExtensionResults = clientExtensionResults;
        this.type = PublicKeyCredentialType.PUBLIC_KEY;
    }
}
