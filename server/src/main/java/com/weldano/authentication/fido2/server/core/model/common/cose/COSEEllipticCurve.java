/*
 * Lists the COSE curves with both their COSE number and their JCA name, and offers lookup by
 * either. Both lookups are backed by maps built once when the class loads.
 */
package com.weldano.authentication.fido2.server.core.model.common.cose;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * COSE elliptic curves: value is the COSE crv number (RFC 9053, RFC 8812), stdName the JCA curve
 * name.
 */
@Getter
@AllArgsConstructor
public enum COSEEllipticCurve {
    P256(1, "secp256r1"),
    P384(2, "secp384r1"),
    P521(3, "secp521r1"),
    ED25519(6, "Ed25519"),
    ED448(7, "Ed448"),
    SECP256K1(8, "secp256k1");

    private final int value;
    private final String stdName;

    /**
     * Keyed by COSE number. For example, find(2) gives P384, while a number not listed here, such
     * as 4, throws NoSuchElementException.
     */
    private static final Map<Integer, COSEEllipticCurve> MAP_BY_VALUE = Collections.unmodifiableMap(
        Stream.of(COSEEllipticCurve.values()).collect(Collectors.toMap(COSEEllipticCurve::getValue, Function.identity()))
    );
    /**
     * Keyed by JCA name with an exact, case-sensitive match. find("secp256r1") gives P256, but
     * "SECP256R1" throws.
     */
    private static final Map<String, COSEEllipticCurve> MAP_BY_STD_NAME = Collections.unmodifiableMap(
        Stream.of(COSEEllipticCurve.values()).collect(Collectors.toMap(COSEEllipticCurve::getStdName, Function.identity()))
    );

    public static COSEEllipticCurve find(int value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    /**
     * The overload is chosen by argument type, so find(1) searches numbers and gives P256, while
     * find("1") searches names and throws.
     */
    public static COSEEllipticCurve find(String stdName) {
        return Optional.ofNullable(MAP_BY_STD_NAME.get(stdName)).orElseThrow(NoSuchElementException::new);
    }
}
