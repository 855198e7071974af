package com.weldano.authentication.fido2.server.core.model.common.extension;

import lombok.Value;

/**
 * credProps client extension output; serialised as {"rk": ...}.
 */
@Value
public class CredentialPropertiesOutput {
    /**
     * This is a primitive, so an absent value cannot be told apart from false.
     */
    boolean rk;
}
