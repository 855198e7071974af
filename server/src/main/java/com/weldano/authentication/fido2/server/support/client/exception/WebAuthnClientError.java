package com.weldano.authentication.fido2.server.support.client.exception;

import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;

/**
 * The DOMException or TypeError names a WebAuthn client reports.
 */
public enum WebAuthnClientError {
    NOT_ALLOWED_ERROR,
    INVALID_STATE_ERROR,
    TYPE_ERROR,
    NOT_SUPPORTED_ERROR,
    SYNTAX_ERROR;

    /**
     * The error equivalents of WebAuthn §6.3.2 and §6.3.3. Any other authenticator error becomes
     * INVALID_STATE_ERROR, the same fallback the client uses for non-authenticator failures.
     */
    public static WebAuthnClientError fromAuthenticatorError(AuthenticatorError error) {
        switch (error) {
            case UNSUPPORTED_ALGORITHM:
                return NOT_SUPPORTED_ERROR;
            case NO_CREDENTIALS:
                return NOT_ALLOWED_ERROR;
            default:
                return INVALID_STATE_ERROR;
        }
    }
}
