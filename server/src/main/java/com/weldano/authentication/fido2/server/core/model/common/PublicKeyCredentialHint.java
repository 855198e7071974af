/*
 * Maps the credential hint strings to enum constants and back. find looks a string up in a map
 * built once at class load, and toString gives the same string.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public enum PublicKeyCredentialHint {
    SECURITY_KEY("security-key"),
    CLIENT_DEVICE("client-device"),
    HYBRID("hybrid");

    private final String value;
    /**
     * Built from values() when the class loads. toMap throws on duplicate keys, so every hint
     * string must be unique.
     */
    private static final Map<String, PublicKeyCredentialHint> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(PublicKeyCredentialHint.values())
                    .collect(Collectors.toMap(PublicKeyCredentialHint::getValue, Function.identity()))
    );

    /**
     * Matches the exact string, so "security-key" is found but "security_key" is not. A miss or
     * null throws NoSuchElementException.
     */
    public static PublicKeyCredentialHint find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    @Override
    public String toString() {
        return value;
    }
}
