/*
 * Enum of the four user date fields, each carrying a string key that Jackson writes in place of
 * the constant name and that find maps back to its constant.
 */
package com.weldano.authentication.fido2.server.dto.user;

import com.fasterxml.jackson.annotation.JsonValue;
import com.weldano.authentication.fido2.server.dto.common.EnumDto;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.MODULE)
public enum RpUserDateFieldDto implements EnumDto<String> {

    REGISTRATION_DATE("registrationDate"),
    FIRST_AUTHENTICATED("firstAuthenticated"),
    LAST_AUTHENTICATED("lastAuthenticated"),
    LAST_AUTHENTICATION_FAILED("lastAuthenticationFailed"),
    ;

    @Getter
    @JsonValue
    private final String value;

    /**
     * Built once when the class loads. Collectors.toMap throws IllegalStateException if two
     * constants share a key, so each key must stay unique.
     */
    private static final Map<String, RpUserDateFieldDto> MAP_BY_VALUE = Collections.unmodifiableMap(Stream
            .of(RpUserDateFieldDto.values())
            .collect(Collectors.toMap(RpUserDateFieldDto::getValue, Function.identity())));

    /**
     * Looks up by exact, case-sensitive key: "lastAuthenticated" gives LAST_AUTHENTICATED, while
     * "LastAuthenticated", an unknown key or null throws NoSuchElementException.
     */
    public static RpUserDateFieldDto find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value))
                .orElseThrow(NoSuchElementException::new);
    }

    @Override
    public String toString() {
        return value;
    }
}
