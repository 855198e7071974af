package com.weldano.authentication.fido2.server.core.model.common.extension;

import java.util.Map;

import lombok.Value;

/**
 * prf extension inputs; evalByCredential is keyed by base64url credential id.
 */
@Value
public class PrfInputs {
    /**
     * No field is checked here, and either may be null.
     */
    PrfValues eval;
    Map<String, PrfValues> evalByCredential;
}
