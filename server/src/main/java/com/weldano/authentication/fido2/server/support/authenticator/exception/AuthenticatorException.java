package com.weldano.authentication.fido2.server.support.authenticator.exception;

import lombok.Getter;

/**
 * Unchecked, so the authenticator methods need no throws clause. The client maps the error to its
 * own error through getAuthenticatorError().
 */
public class AuthenticatorException extends RuntimeException {

    @Getter
    private final AuthenticatorError authenticatorError;

    /**
     * The category is stored as given and read back by the client to choose its own error code.
     */
    public AuthenticatorException(AuthenticatorError authenticatorError, String message) {
        super(message);
        this.authenticatorError = authenticatorError;
    }

    /**
     * Keeps the underlying failure as the cause, as when signing or digest lookup fails.
     */
    public AuthenticatorException(AuthenticatorError authenticatorError, String message, Throwable cause) {
        super(message, cause);
        this.authenticatorError = authenticatorError;
    }

}
