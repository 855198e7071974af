/*
 * Maps the attachment strings to enum constants and back. find looks a string up in a map built
 * once from the constants, and toString returns that same string, so the two are inverses.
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
public enum AuthenticatorAttachment {
    PLATFORM("platform"),
    CROSS_PLATFORM("cross-platform");

    private final String value;
    /**
     * Built from values() when the class loads. toMap throws on a duplicate key, so each
     * constant's string must be distinct.
     */
    private static final Map<String, AuthenticatorAttachment> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(AuthenticatorAttachment.values())
                    .collect(Collectors.toMap(AuthenticatorAttachment::getValue, Function.identity()))
    );

    /**
     * The lookup is exact and case-sensitive, so "Platform" is not found. An unknown value, or
     * null, throws NoSuchElementException.
     */
    public static AuthenticatorAttachment find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    @Override
    public String toString() {
        return value;
    }
}
