/*
 * Records whether a credential is discoverable as one of three string values, so a state that is
 * not known can still be sent. Jackson writes the string, and find reverses it through a lookup
 * map built once.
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
 * Whether a credential is discoverable, if known.
 */
@Getter
@RequiredArgsConstructor
public enum DiscoverableCredentialDto implements EnumDto<String> {
    TRUE("true"),
    FALSE("false"),
    UNKNOWN("unknown"),;

    private static final Map<String, DiscoverableCredentialDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(DiscoverableCredentialDto::getValue,
                    Function.identity())));

    /**
     * These values are JSON strings, not booleans, so TRUE is written as "true" in quotes.
     */
    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Only the exact strings "true", "false" and "unknown" resolve. Any other string, such as
     * "True" or "yes", throws NoSuchElementException.
     */
    public static DiscoverableCredentialDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
