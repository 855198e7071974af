/*
 * Unchecked exception that carries a DCError category with its message, so callers can branch on
 * the kind of failure rather than parse the text.
 */
package com.weldano.authentication.fido2.server.support.appattest.exception;

import lombok.Getter;

public class DCAppAttestServiceException extends RuntimeException {

    @Getter
    private final DCError error;

    public DCAppAttestServiceException(DCError error, String message) {
        super(message);
        this.error = error;
    }

    public DCAppAttestServiceException(DCError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

}
