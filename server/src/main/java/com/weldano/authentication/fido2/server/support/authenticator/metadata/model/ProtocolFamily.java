/*
 * Maps protocol family names to enum constants: Jackson writes each constant as its lowercase
 * value, and find turns a value back into its constant through a table built once at class load.
 */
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

@Getter
@RequiredArgsConstructor
public enum ProtocolFamily {

	UAF("uaf"),
	
	U2F("u2f"),
	
	FIDO2("fido2");
	
	@JsonValue
	private final String value;

	/**
	 * Each value must be distinct, since toMap throws on duplicate keys and would fail class
	 * initialisation.
	 */
	private static final Map<String, ProtocolFamily> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(values()).collect(Collectors.toMap(ProtocolFamily::getValue, Function.identity())));

	public static ProtocolFamily find(final String value) {
		// Lookup is case-sensitive, so find("UAF") throws NoSuchElementException, as do null and
		// unknown values.
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}
}
