/*
 * Lists the COSE signature algorithms the code knows, each with its signed numeric identifier.
 * find turns a number back into its constant through a map built once at class initialisation.
 */
package com.weldano.authentication.fido2.server.core.model.registration;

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
 * COSE algorithm identifiers with their IANA values (RFC 9053, RFC 8230, RFC 8812).
 */
@Getter
@AllArgsConstructor
public enum COSEAlgorithmIdentifier {
    RS1(-65535),
    RS256(-257),
    RS384(-258),
    RS512(-259),
    PS256(-37),
    PS384(-38),
    PS512(-39),
    ES256(-7),
    ES384(-35),
    ES512(-36),
    ES256K(-47),
    EdDSA(-8);

    private final long value;

    /**
     * Keys are boxed Long values. toMap throws IllegalStateException if two constants share a
     * number, so the numbers must remain unique.
     */
    private static final Map<Long, COSEAlgorithmIdentifier> MAP_BY_VALUE = Collections.unmodifiableMap(
        Stream.of(COSEAlgorithmIdentifier.values())
            .collect(Collectors.toMap(COSEAlgorithmIdentifier::getValue, Function.identity()))
    );

    /**
     * The long is boxed for the lookup. find(-7) returns ES256; a number not listed, such as -9,
     * throws NoSuchElementException.
     */
    public static COSEAlgorithmIdentifier find(long value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }
}
