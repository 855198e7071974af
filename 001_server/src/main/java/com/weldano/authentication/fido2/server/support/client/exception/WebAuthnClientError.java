package com.weldano.authentication.fido2.server.support.client.exception;

import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The DOMException or TypeError names a WebAuthn client reports.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public enum WebAuthnClientError {
    NOT_ALLOWED_ERROR("NotAllowedError"),
    INVALID_STATE_ERROR("InvalidStateError"),
    TYPE_ERROR("TypeError"),
    NOT_SUPPORTED_ERROR("NotSupportedError"),
    SYNTAX_ERROR("SyntaxError");

    private final String value;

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

    @Override
    public String toString() {
        return value;
    }
}
