/*
 * Enum pairing attestation structure types with numeric codes from 0x8014 to 0x801A, resolving
 * codes to constants through a map built once at class initialization.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

@Getter
public enum TPMIStAttestType {
    /**
     * Constants are not declared in code order; lookups go through the map, so declaration order
     * does not affect find.
     */
    CERTIFY(0x8017),
    QUOTE(0x8018),
    SESSION_AUDIT(0x8016),
    COMMAND_AUDIT(0x8015),
    TIME(0x8019),
    CREATION(0x801A),
    NV(0x8014);

    private final int value;
    private static final Map<Integer, TPMIStAttestType> MAP_BY_VALUE;

    static {
        MAP_BY_VALUE = Collections.unmodifiableMap(
                Stream.of(TPMIStAttestType.values()).collect(Collectors.toMap(TPMIStAttestType::getValue, Function.identity()))
        );
    }

    /**
     * find(0x8017) returns CERTIFY; any unlisted code throws NoSuchElementException.
     */
    public static TPMIStAttestType find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    TPMIStAttestType(final int value) {
        this.value = value;
    }
}
