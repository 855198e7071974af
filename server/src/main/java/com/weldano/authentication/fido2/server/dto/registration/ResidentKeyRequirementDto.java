/*
 * Maps the three resident key strings to constants in both directions. Jackson writes each
 * constant as its value through @JsonValue, toString gives the same text, and find resolves text
 * through a map built at class initialisation.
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
 * WebAuthn resident key requirements.
 */
@Getter
@RequiredArgsConstructor
public enum ResidentKeyRequirementDto implements EnumDto<String> {
    DISCOURAGED("discouraged"),
    PREFERRED("preferred"),
    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    REQUIRED("required"),;

    /**
     * Static fields initialise after the constants, so values() is complete here. A repeated value
     * would make toMap throw.
     */
    private static final Map<String, ResidentKeyRequirementDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(ResidentKeyRequirementDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * find("discouraged") returns DISCOURAGED; unlisted or differently cased text throws
     * NoSuchElementException.
     */
    public static ResidentKeyRequirementDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
