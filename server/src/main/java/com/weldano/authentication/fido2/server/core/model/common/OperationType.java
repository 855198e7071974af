/*
 * Links the two ceremony type strings to CREATE and GET. toString gives back the string, and find
 * resolves it through a map built from all constants.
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
public enum OperationType {
    CREATE("webauthn.create"),
    GET("webauthn.get");

    private final String value;
    private static final Map<String, OperationType> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(OperationType.values())
                    .collect(Collectors.toMap(OperationType::getValue, Function.identity()))
    );

    public static OperationType find(String value) {
        // Exact match only: find("webauthn.get") returns GET, whereas "webauthn.GET", null or any
        // other string throws NoSuchElementException.
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    @Override
    public String toString() {
        return value;
    }
}
