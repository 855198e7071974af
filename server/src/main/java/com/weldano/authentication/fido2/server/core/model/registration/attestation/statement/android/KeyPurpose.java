/*
 * Translates integer key-purpose codes from an attestation certificate into enum constants, with
 * find resolving each code through a table filled once at class load.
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
 * Purposes the key may be used for, as found in the key description extension of the attestation certificate.
 */
@Getter
@AllArgsConstructor
public enum KeyPurpose {

    ENCRYPT(0),
    DECRYPT(1),
    SIGN(2),
    VERIFY(3),
    DERIVE_KEY(4),
    WRAP_KEY(5);

    private final int value;

    /**
     * Filled after the six constants are created; the map cannot be modified, and a duplicate code
     * would make toMap throw.
     */
    private static final Map<Integer, KeyPurpose> MAP_BY_VALUE = Collections.unmodifiableMap(
        Stream.of(KeyPurpose.values())
            .collect(Collectors.toMap(
                KeyPurpose::getValue,
                Function.identity()
            ))
    );

    /**
     * find(3) returns VERIFY; any code outside 0 to 5 throws NoSuchElementException.
     */
    public static KeyPurpose find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

}
