/*
 * Maps the four attestation conveyance strings to constants in both directions. Jackson writes
 * each constant as its value through @JsonValue, toString gives the same text, and find resolves
 * text through a map built when the class initialises.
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
 * WebAuthn attestation conveyance preferences.
 */
@Getter
@RequiredArgsConstructor
public enum AttestationConveyancePreferenceDto implements EnumDto<String> {
    NONE("none"),
    INDIRECT("indirect"),
    DIRECT("direct"),
    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    ENTERPRISE("enterprise"),;

    /**
     * Static fields initialise after the constants, so values() is complete here. A repeated value
     * would make toMap throw IllegalStateException.
     */
    private static final Map<String, AttestationConveyancePreferenceDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(AttestationConveyancePreferenceDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * find("enterprise") returns ENTERPRISE; text outside the four values throws
     * NoSuchElementException.
     */
    public static AttestationConveyancePreferenceDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
