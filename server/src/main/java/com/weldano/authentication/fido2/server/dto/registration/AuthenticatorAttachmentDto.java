/*
 * Maps the two attachment strings to constants in both directions. Jackson writes each constant as
 * its value through @JsonValue, toString gives the same text, and find resolves text through a map
 * built at class initialisation.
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
 * WebAuthn authenticator attachments.
 */
@Getter
@RequiredArgsConstructor
public enum AuthenticatorAttachmentDto implements EnumDto<String> {
    PLATFORM("platform"),
    /**
     * The trailing comma before the semicolon is legal Java and adds no constant.
     */
    CROSS_PLATFORM("cross-platform"),;

    /**
     * Static fields initialise after the constants, so values() is complete here. A repeated value
     * would make toMap throw.
     */
    private static final Map<String, AuthenticatorAttachmentDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(AuthenticatorAttachmentDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * The match is exact: find("cross-platform") gives CROSS_PLATFORM, and "cross_platform" throws
     * NoSuchElementException.
     */
    public static AuthenticatorAttachmentDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
