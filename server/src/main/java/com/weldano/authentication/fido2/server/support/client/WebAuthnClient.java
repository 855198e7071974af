package com.weldano.authentication.fido2.server.support.client;

import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;

/**
 * Emulated WebAuthn client: navigator.credentials.create() and get() for one origin. Failures are
 * reported as WebAuthnClientException carrying a WebAuthnClientError.
 */
public interface WebAuthnClient {

    /**
     * Registers a credential. The options must not be null, the user id must decode to 1 to 64
     * bytes, and the client must be same-origin with its ancestors.
     */
    PublicKeyCredential<AuthenticatorAttestationResponse> create(PublicKeyCredentialCreationOptions options);

    /**
     * Returns an assertion from an authenticator that holds a credential for the rpId.
     */
    PublicKeyCredential<AuthenticatorAssertionResponse> get(PublicKeyCredentialRequestOptions options);

}
