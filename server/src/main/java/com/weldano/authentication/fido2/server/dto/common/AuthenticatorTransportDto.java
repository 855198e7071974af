/*
 * Maps each WebAuthn authenticator transport to its wire string. Jackson writes a constant as that
 * string, and find looks a string up in a map that is built once from all constants.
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
 * WebAuthn authenticator transports.
 */
@Getter
@RequiredArgsConstructor
public enum AuthenticatorTransportDto implements EnumDto<String> {
    BLE("ble"),
    HYBRID("hybrid"),
    INTERNAL("internal"),
    NFC("nfc"),
    SMART_CARD("smart-card"),
    USB("usb"),;

    /**
     * Keyed by the wire string. Two constants with the same string would make toMap throw and the
     * enum fail to load.
     */
    private static final Map<String, AuthenticatorTransportDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(AuthenticatorTransportDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * The string must match exactly: "smart-card" gives SMART_CARD, while "smart_card" or "USB"
     * throws NoSuchElementException instead of returning null.
     */
    public static AuthenticatorTransportDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
