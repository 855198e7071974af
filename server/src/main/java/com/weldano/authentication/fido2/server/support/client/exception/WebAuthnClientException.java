package com.weldano.authentication.fido2.server.support.client.exception;

import lombok.Getter;

/**
 * Unchecked, so it can leave lambdas and methods without a throws clause. Callers branch on
 * getError() rather than on the message text.
 */
public class WebAuthnClientException extends RuntimeException {

    @Getter
    private final WebAuthnClientError error;

    public WebAuthnClientException(WebAuthnClientError error, String message) {
        super(message);
        this.error = error;
    }

    public WebAuthnClientException(WebAuthnClientError error, Throwable cause) {
        super(cause);
        this.error = error;
    }

}
