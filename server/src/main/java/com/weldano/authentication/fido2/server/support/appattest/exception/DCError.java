package com.weldano.authentication.fido2.server.support.appattest.exception;

/**
 * Failure category carried by DCAppAttestServiceException. BaseDCAppAttestService raises only
 * INVALID_INPUT, INVALID_KEY and UNKNOWN_SYSTEM_FAILURE.
 */
public enum DCError {

    /**
     * The service is unsupported on this device.
     */
    FEATURE_UNSUPPORTED,

    /**
     * The input is invalid.
     */
    INVALID_INPUT,

    /**
     * The key is invalid.
     */
    INVALID_KEY,

    /**
     * The server is unavailable.
     */
    SEVER_UNAVAILABLE,

    /**
     * An internal error occurred.
     */
    UNKNOWN_SYSTEM_FAILURE,

}
