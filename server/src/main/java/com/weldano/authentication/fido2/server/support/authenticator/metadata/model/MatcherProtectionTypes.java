package com.weldano.authentication.fido2.server.support.authenticator.metadata.model;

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
 * Enum of matcher protection kinds, keyed by lower-case JSON value.
 */
@Getter
@RequiredArgsConstructor
public enum MatcherProtectionTypes {

	/**
	 * Software-based matcher.
	 * UVM runs in a potentially untrusted execution environment.
	 */
	MATCHER_PROTECTION_SOFTWARE("software"),
	
	/**
	 * Matching is done inside TEE.
	 * UVM runs in a Trusted Execution Environment.
	 */
	MATCHER_PROTECTION_TEE("tee"),
	
	/**
	 * Matching is done by the sensor chip
	 * UVM runs in a secure chip connected to the sensor.
	 */
	MATCHER_PROTECTION_ON_CHIP("on_chip");
	
	/**
	 * Jackson writes the value string, so MATCHER_PROTECTION_ON_CHIP appears as "on_chip".
	 */
	@JsonValue
	private final String value;

	private static final Map<String, MatcherProtectionTypes> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(values()).collect(Collectors.toMap(MatcherProtectionTypes::getValue, Function.identity())));

	/**
	 * Throws NoSuchElementException for any string not listed, including null, instead of
	 * returning null.
	 */
	public static MatcherProtectionTypes find(final String value) {
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}
}
