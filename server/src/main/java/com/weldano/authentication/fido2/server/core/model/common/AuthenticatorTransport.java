/*
 * Maps authenticator transport names to constants and back: toString gives the wire string, and
 * find resolves that string to a constant.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public enum AuthenticatorTransport {
    USB("usb"),
    NFC("nfc"),
    BLE("ble"),
    SMART_CARD("smart-card"),
    HYBRID("hybrid"),
    INTERNAL("internal");

    private final String value;
    /**
     * Built once from all constants; Collectors.toMap throws if two constants share a value, so
     * each value must stay unique.
     */
    private static final Map<String, AuthenticatorTransport> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(AuthenticatorTransport.values())
                    .collect(Collectors.toMap(AuthenticatorTransport::getValue, Function.identity()))
    );

    public static AuthenticatorTransport find(String value) {
        // Lookup is exact and case-sensitive: find("hybrid") gives HYBRID, while "USB", null or an
        // unknown name throws NoSuchElementException.
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    @Override
    public String toString() {
        return value;
    }
}
