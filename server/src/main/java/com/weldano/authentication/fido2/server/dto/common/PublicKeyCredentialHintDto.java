/*
 * Maps the hint strings to constants in both directions. Jackson writes each constant as its value
 * through @JsonValue, toString gives the same text, and find resolves text through a map built at
 * class initialisation.
 */
package com.weldano.authentication.fido2.server.dto.common;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * WebAuthn public key credential hints.
 */
@Getter
@RequiredArgsConstructor
public enum PublicKeyCredentialHintDto implements EnumDto<String> {
    SECURITY_KEY("security-key"),
    CLIENT_DEVICE("client-device"),
    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    HYBRID("hybrid"),;

    /**
     * Static fields initialise after the constants, so values() is complete here. A repeated value
     * would make toMap throw.
     */
    private static final Map<String, PublicKeyCredentialHintDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(PublicKeyCredentialHintDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * find("hybrid") returns HYBRID; text outside the three values throws NoSuchElementException.
     */
    public static PublicKeyCredentialHintDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
