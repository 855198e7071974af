/*
 * Immutable wrapper for authenticator extension values, keyed by extension identifier.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * authenticator의 extension 데이터
 */

@ToString
@Getter
@EqualsAndHashCode
public final class AuthenticatorExtensions {
    private final Map<WebAuthnExtensionIdentifier, Object> extensionMap;

    public AuthenticatorExtensions(Map<WebAuthnExtensionIdentifier, Object> extensionMap) {
        // Copying before wrapping keeps later changes to the caller's map out of this object; a
        // null map stays null rather than becoming empty.
        if (extensionMap != null) {
            this.extensionMap = Collections.unmodifiableMap(new HashMap<>(extensionMap));
        } else {
            this.extensionMap = null;
        }
    }
}
