/*
 * Immutable pair of a token binding status and its id string.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import lombok.Value;

@Value
public class TokenBinding {
    TokenBindingStatus status;
    String id;
}
