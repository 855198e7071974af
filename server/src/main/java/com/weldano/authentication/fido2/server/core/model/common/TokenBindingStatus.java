/*
 * Maps the token binding status strings "present" and "supported" to constants. toString gives the
 * string, and find looks it up in a map built from all values.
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
public enum TokenBindingStatus {

    PRESENT("present"),
    SUPPORTED("supported");

    private final String value;
    private static final Map<String, TokenBindingStatus> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(TokenBindingStatus.values())
                    .collect(Collectors.toMap(TokenBindingStatus::getValue, Function.identity()))
    );

    public static TokenBindingStatus find(String value) {
        // No fallback constant exists here: find("present") returns PRESENT, but null, "Present"
        // or any other string throws NoSuchElementException.
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    @Override
    public String toString() {
        return value;
    }
}
