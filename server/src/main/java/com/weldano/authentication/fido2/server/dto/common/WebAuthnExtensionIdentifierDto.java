/*
 * Maps WebAuthn extension identifiers to their wire strings. Unlike the other lookups, find never
 * throws, because it substitutes UNKNOWN for any identifier it does not recognise.
 */
package com.weldano.authentication.fido2.server.dto.common;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * WebAuthn extension identifiers; unrecognised identifiers map to UNKNOWN.
 */
@Getter
@RequiredArgsConstructor
public enum WebAuthnExtensionIdentifierDto implements EnumDto<String> {
    APPID("appid"),
    APPID_EXCLUDE("appidExclude"),
    UVM("uvm"),
    CRED_PROPS("credProps"),
    LARGE_BLOB("largeBlob"),
    /**
     * UNKNOWN has its own string "unknown", which also goes into the map.
     */
    UNKNOWN("unknown"),;

    private static final Map<String, WebAuthnExtensionIdentifierDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(WebAuthnExtensionIdentifierDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * A string that does not match returns UNKNOWN: "credProps" gives CRED_PROPS, while "prf"
     * gives UNKNOWN. Writing UNKNOWN back out gives "unknown", so the original identifier is not
     * kept.
     */
    public static WebAuthnExtensionIdentifierDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElse(UNKNOWN);
    }
}
