/*
 * Maps the COSE algorithm numbers to constants in both directions. Jackson writes each constant as
 * its Long through @JsonValue, toString gives the decimal text, and find resolves a Long through a
 * map built at class initialisation.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.fasterxml.jackson.annotation.JsonValue;
import com.weldano.authentication.fido2.server.dto.common.EnumDto;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * COSE algorithm identifiers (IANA registry), serialised as JSON numbers.
 */
@Getter
@RequiredArgsConstructor
public enum COSEAlgorithmIdentifierDto implements EnumDto<Long> {
    RS1(-65535L),
    RS256(-257L),
    RS384(-258L),
    RS512(-259L),
    PS256(-37L),
    PS384(-38L),
    PS512(-39L),
    ES256(-7L),
    ES384(-35L),
    ES512(-36L),
    ES256K(-47L),
    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    EdDSA(-8L),;

    /**
     * Keys are boxed Long values. A number shared by two constants would make toMap throw
     * IllegalStateException.
     */
    private static final Map<Long, COSEAlgorithmIdentifierDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(COSEAlgorithmIdentifierDto::getValue,
                    Function.identity())));

    @JsonValue
    private final Long value;

    @Override
    public String toString() {
        // Gives the signed decimal text, for example "-7" for ES256.
        return String.valueOf(getValue());
    }

    /**
     * find(-7L) returns ES256; a number not listed, such as -9L, throws NoSuchElementException.
     */
    public static COSEAlgorithmIdentifierDto find(Long value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
