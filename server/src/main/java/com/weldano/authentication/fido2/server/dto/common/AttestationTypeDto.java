/*
 * Maps each WebAuthn attestation type to its wire string. Jackson writes the string, and find
 * reverses it through a map keyed by that string, filled when the class initialises.
 */
package com.weldano.authentication.fido2.server.dto.common;

import com.fasterxml.jackson.annotation.JsonValue;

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
 * WebAuthn attestation types.
 */
@Getter
@RequiredArgsConstructor
public enum AttestationTypeDto implements EnumDto<String> {
    BASIC("basic"),
    SELF("self"),
    ATTESTATION_CA("attestationCA"),
    ANONYMIZATION_CA("anonymizationCA"),
    NONE("none"),
    COMPOUND("compound"),;

    private static final Map<String, AttestationTypeDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(AttestationTypeDto::getValue,
                    Function.identity())));

    /**
     * Jackson writes each constant as this string instead of the constant name, so ATTESTATION_CA
     * appears as "attestationCA".
     */
    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * The lookup is case-sensitive: "attestationCA" gives ATTESTATION_CA, but "AttestationCA" or
     * "basic-ca" throws NoSuchElementException.
     */
    public static AttestationTypeDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
