package com.weldano.authentication.fido2.server.support.authenticator.exception;

/**
 * Failure category carried by AuthenticatorException, after the CTAP2 status codes.
 */
public enum AuthenticatorError {

    /**
     * No supported algorithm or key type (CTAP2_ERR_UNSUPPORTED_ALGORITHM).
     */
    UNSUPPORTED_ALGORITHM,

    /**
     * Any other failure inside the authenticator (CTAP1_ERR_OTHER).
     */
    INTERNAL_ERROR,

    /**
     * A credential in the exclude list is already held for the relying party
     * (CTAP2_ERR_CREDENTIAL_EXCLUDED).
     */
    CREDENTIAL_EXCLUDED,

    /**
     * No credential fits the assertion request (CTAP2_ERR_NO_CREDENTIALS).
     */
    NO_CREDENTIALS,

}
