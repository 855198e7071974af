/*
 * Resolves TPM_ECC_CURVE identifiers into enum constants through a value-keyed table built once
 * when the enum loads.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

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
 * TPM_ECC_CURVE – A value that is used to identify a particular ECC curve.
 */
@Getter
@AllArgsConstructor
public enum TPMEccCurve {

    NONE(0x0000),
    NIST_P192(0x0001),
    NIST_P224(0x0002),
    NIST_P256(0x0003),
    NIST_P384(0x0004),
    NIST_P521(0x0005),
    /**
     * Codes are not contiguous, since the BN and SM2 curves start at 0x0010 and 0x0020, so a code
     * cannot stand in for an ordinal and lookup goes through the map.
     */
    BN_P256(0x0010),
    BN_P638(0x0011),
    SM2_P256(0x0020);

    private final int value;

    private static final Map<Integer, TPMEccCurve> MAP_BY_VALUE = Collections.unmodifiableMap(
        Stream.of(TPMEccCurve.values())
            .collect(Collectors.toMap(
                TPMEccCurve::getValue,
                Function.identity()
            ))
    );

    /**
     * find(0x0003) returns NIST_P256, find(0x0000) returns NONE, and an unlisted code such as
     * 0x0006 throws NoSuchElementException.
     */
    public static TPMEccCurve find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

}
