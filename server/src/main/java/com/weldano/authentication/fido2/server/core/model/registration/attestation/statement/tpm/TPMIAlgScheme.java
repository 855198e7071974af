/*
 * Enum pairing signing and encryption scheme names with numeric codes, with a static map for
 * lookup by code built at class initialization.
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
public enum TPMIAlgScheme {
    RSASSA(0x14),
    RSAES(0x15),
    RSAPSS(0x16),
    OAEP(0x17),
    ECDSA(0x18),
    ECDAA(0x1A),
    SM2(0x1B),
    ECSCHNORR(0x1C),
    /**
     * NULL shares code 0x10 with TPMIAlgHash.NULL, which is allowed because each enum builds its
     * own map.
     */
    NULL(0x10);

    private final int value;
    private static final Map<Integer, TPMIAlgScheme> MAP_BY_VALUE;

    static {
        MAP_BY_VALUE = Collections.unmodifiableMap(
                Stream.of(TPMIAlgScheme.values()).collect(Collectors.toMap(TPMIAlgScheme::getValue, Function.identity()))
        );
    }

    /**
     * find(0x18) returns ECDSA; codes outside the list throw NoSuchElementException.
     */
    public static TPMIAlgScheme find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    TPMIAlgScheme(final int value) {
        this.value = value;
    }
}
