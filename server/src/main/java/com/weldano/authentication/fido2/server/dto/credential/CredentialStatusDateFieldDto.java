/*
 * Enumerates the credential date fields by the JSON names used for CredentialInfoDto's timestamps,
 * and maps a name back to its constant.
 */
package com.weldano.authentication.fido2.server.dto.credential;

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

@Getter
@RequiredArgsConstructor
public enum CredentialStatusDateFieldDto implements EnumDto<String> {
	LAST_STATUS_CHANGED("lastStatusChanged"),
	REGISTRATION_DATE("registrationDate"),
	LAST_AUTHENTICATED("lastAuthenticated"),
	LAST_AUTHENTICATION_FAILED("lastAuthenticationFailed");

	/**
	 * Built once at class load; Collectors.toMap throws if two constants share a value, so the
	 * values must stay distinct.
	 */
	private static final Map<String, CredentialStatusDateFieldDto> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(CredentialStatusDateFieldDto.values()).collect(
					Collectors.toMap(CredentialStatusDateFieldDto::getValue, Function.identity())));

	/**
	 * For example find("registrationDate") returns REGISTRATION_DATE; an unknown name or null
	 * throws NoSuchElementException instead of returning null.
	 */
	public static CredentialStatusDateFieldDto find(String value) {
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}

	@JsonValue
	private final String value;

	@Override
	public String toString() {
		return value;
	}
}
