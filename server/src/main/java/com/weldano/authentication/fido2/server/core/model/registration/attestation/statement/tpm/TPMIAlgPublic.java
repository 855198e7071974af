/*
 * Enum pairing public-key algorithm kinds with numeric codes, resolved back to constants through a
 * read-only map filled once during class initialization.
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
public enum TPMIAlgPublic {
    RSA(0x01),
    KEYEDHASH(0x08),
    ECC(0x23),
    SYMCIPHER(0x25);

    private final int value;
    private static final Map<Integer, TPMIAlgPublic> MAP_BY_VALUE;

    static {
        // The map is keyed by getValue, which Lombok's @Getter generates; a repeated code would
        // make toMap throw and class initialization fail.
        MAP_BY_VALUE = Collections.unmodifiableMap(
                Stream.of(TPMIAlgPublic.values()).collect(Collectors.toMap(TPMIAlgPublic::getValue, Function.identity()))
        );
    }

    /**
     * find(0x23) gives ECC; unknown codes throw NoSuchElementException.
     */
    public static TPMIAlgPublic find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    TPMIAlgPublic(final int value) {
        this.value = value;
    }
}
