/*
 * Turns the integer key-origin codes read from an attestation certificate into enum constants
 * through a lookup table built once when the enum loads.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.android;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/*
 * Origin of the key, as found in the key description extension of the attestation certificate.
 */
@Getter
@AllArgsConstructor
public enum KeyOrigin {

    GENERATED(0),
    DERIVED(1),
    IMPORTED(2),
    UNKNOWN(3);

    private final int value;

    /**
     * Keyed by each constant's value; toMap would make class loading fail if two constants shared
     * a code.
     */
    private static final Map<Integer, KeyOrigin> MAP_BY_VALUE = Collections.unmodifiableMap(
        Stream.of(KeyOrigin.values())
            .collect(Collectors.toMap(
                KeyOrigin::getValue,
                Function.identity()
            ))
    );

    /**
     * find(2) gives IMPORTED; an unmapped code such as 4 throws NoSuchElementException instead of
     * returning null.
     */
    public static KeyOrigin find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

}
