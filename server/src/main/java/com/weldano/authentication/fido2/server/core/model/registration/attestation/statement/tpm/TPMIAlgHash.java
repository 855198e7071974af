/*
 * Enum pairing hash algorithm names with numeric codes; a map built once at class initialization
 * resolves a code back to its constant.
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
public enum TPMIAlgHash {
    SHA1(0x04),
    SHA256(0x0B),
    SHA384(0x0C),
    SHA512(0x0D),
    SM3_256(0x12),
    NULL(0x10);

    private final int value;
    private static final Map<Integer, TPMIAlgHash> MAP_BY_VALUE;

    static {
        // Collectors.toMap rejects duplicate keys, so each constant needs a distinct code or class
        // initialization fails.
        MAP_BY_VALUE = Collections.unmodifiableMap(
                Stream.of(TPMIAlgHash.values()).collect(Collectors.toMap(TPMIAlgHash::getValue, Function.identity()))
        );
    }

    /**
     * Example: find(0x0B) returns SHA256, while an unlisted code such as 0x05 throws
     * NoSuchElementException.
     */
    public static TPMIAlgHash find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    TPMIAlgHash(final int value) {
        this.value = value;
    }
}
