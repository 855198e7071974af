/*
 * Lists the two credential states, active and inactive, each with a lowercase wire string. Jackson
 * writes that string, and find converts it back through a map filled at class load.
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

@Getter
@RequiredArgsConstructor
public enum CredentialStatusDto implements EnumDto<String> {
    ACTIVE("active"),
    INACTIVE("inactive"),;

    private static final Map<String, CredentialStatusDto> MAP_BY_VALUE = Collections.unmodifiableMap(
            Stream.of(values()).collect(Collectors.toMap(CredentialStatusDto::getValue,
                    Function.identity())));

    @JsonValue
    private final String value;

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Only "active" and "inactive" resolve. Any other string, including "ACTIVE", throws
     * NoSuchElementException.
     */
    public static CredentialStatusDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }
}
