/*
 * Maps extension identifier strings to constants, with toString returning the string; find never
 * throws.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * WebAuthn extension 식별자.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public enum WebAuthnExtensionIdentifier {
    APPID("appid"),
    APPID_EXCLUDE("appidExclude"),
    UVM("uvm"),
    CRED_PROPS("credProps"),
    LARGE_BLOB("largeBlob"),
    PRF("prf"),
    UNKNOWN("unknown");

    private final String value;
    /**
     * The map includes UNKNOWN, so the string "unknown" is itself a key that maps to that
     * constant.
     */
    private static final Map<String, WebAuthnExtensionIdentifier> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(WebAuthnExtensionIdentifier.values())
                    .collect(Collectors.toMap(WebAuthnExtensionIdentifier::getValue, Function.identity()))
    );

    public static WebAuthnExtensionIdentifier find(String value) {
        // Unrecognised or null input falls back to UNKNOWN. For example, find("credProps") gives
        // CRED_PROPS, while find("foo") gives UNKNOWN, whose toString is "unknown", so the
        // original string is not kept.
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElse(UNKNOWN);
    }

    @Override
    public String toString() {
        return value;
    }
}
