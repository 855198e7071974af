/*
 * Names the WebAuthn public key credential types, with a single constant whose wire string is
 * "public-key". Jackson writes that string, and find turns it back into the constant through a
 * lookup map.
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
 * WebAuthn public key credential types.
 */
@Getter
@RequiredArgsConstructor
public enum PublicKeyCredentialTypeDto implements EnumDto<String> {
    PUBLIC_KEY("public-key"),;

    /**
     * The map holds one entry, from "public-key" to PUBLIC_KEY, and is built when the class
     * initialises.
     */
    private static final Map<String, PublicKeyCredentialTypeDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(PublicKeyCredentialTypeDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Only the exact string "public-key" resolves. "public_key", "Public-Key" or any other string
     * throws NoSuchElementException.
     */
    public static PublicKeyCredentialTypeDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
