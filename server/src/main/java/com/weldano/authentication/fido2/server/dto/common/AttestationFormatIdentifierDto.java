/*
 * Maps each WebAuthn attestation statement format to the string used on the wire. Jackson writes a
 * constant as that string, and find turns the string back into a constant through a lookup map
 * built once when the enum loads.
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
 * WebAuthn attestation statement format identifiers.
 */
@Getter
@RequiredArgsConstructor
public enum AttestationFormatIdentifierDto implements EnumDto<String> {
    PACKED("packed"),
    TPM("tpm"),
    ANDROID_KEY_ATTESTATION("android-key"),
    ANDROID_SAFETYNET("android-safetynet"),
    FIDO_U2F("fido-u2f"),
    APPLE("apple"),
    NONE("none"),
    APPLE_APP_ATTEST("apple-appattest"),
    COMPOUND("compound"),;

    /**
     * Built from values() during class initialisation. toMap throws on a repeated key, so every
     * constant needs a distinct string or the enum cannot load.
     */
    private static final Map<String, AttestationFormatIdentifierDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(AttestationFormatIdentifierDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Matches the exact, case-sensitive string: "fido-u2f" gives FIDO_U2F. Any string not listed
     * above throws NoSuchElementException.
     */
    public static AttestationFormatIdentifierDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
