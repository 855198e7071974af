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
 * Enum of key protection kinds; the lower-case value string is the JSON form and the key for find.
 */
@Getter
@RequiredArgsConstructor
public enum KeyProtectionTypes {
	
	/**
	 * Software-based key protection.
	 */
	KEY_PROTECTION_SOFTWARE("software"),
	
	/**
	 * Hardware-based key protection.
	 */
	KEY_PROTECTION_HARDWARE("hardware"),
	
	/**
	 * Operations involving the private key must be performed inside TEE.
	 */
	KEY_PROTECTION_TEE("tee"),
	
	/**
	 * Operations involving the private key must be performed inside SE.
	 */
	KEY_PROTECTION_SECURE_ELEMENT("secure_element"),
	
	/**
	 * Private key is not stored on the authenticator, but is managed by the authenticator inside a remote Secure Element.
	 * If this flag is set, the authenticator needs to refer to the private key using the keyHandle parameter.
	 * This key type is experimental, can only be used for U2F authenticators and has been introduced primarily for devices lacking sufficient key storage and unable to encrypt the private key in an Authentication Specific Signing Key.
	 * This key protection type is defined for use for closed authenticator implementations only.
	 */
	KEY_PROTECTION_REMOTE_HANDLE("remote_handle");
	
	/**
	 * Serialized as this string, e.g. KEY_PROTECTION_SECURE_ELEMENT becomes "secure_element".
	 */
	@JsonValue
	private final String value;

	/**
	 * Value strings must stay unique here; a duplicate makes toMap throw while the class loads.
	 * The strings may overlap with other enums such as MatcherProtectionTypes, because each enum
	 * has its own map.
	 */
	private static final Map<String, KeyProtectionTypes> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(values()).collect(Collectors.toMap(KeyProtectionTypes::getValue, Function.identity())));

	/**
	 * Exact match only; unknown or null input throws NoSuchElementException.
	 */
	public static KeyProtectionTypes find(final String value) {
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}	
}
