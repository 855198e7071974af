/*
 * Lists the attestation types with their string forms. A lookup table, built once when the enum
 * initializes, converts strings to constants in the same way as AttestationFormatIdentifier.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum AttestationType {
	BASIC("basic"), // Basic Attestation
	SELF("self"), // Self Attestation
	ATTESTATION_CA("attestationCA"), // Attestation CA
	ANONYMIZATION_CA("anonymizationCA"), // Anonymization CA
	NONE("none"), // None Attestation
	COMPOUND("compound");

	private static final Map<String, AttestationType> MAP_BY_VALUE = Collections
			.unmodifiableMap(
					Stream.of(AttestationType.values())
							.collect(
									Collectors.toMap(
											AttestationType::getValue,
											Function.identity()
									)
							)
			);

	/**
	 * Exact, case-sensitive lookup: "attestationCA" gives ATTESTATION_CA, while an unknown string
	 * throws NoSuchElementException instead of returning null.
	 */
	public static AttestationType find(String value) {
		return Optional.ofNullable(MAP_BY_VALUE.get(value))
				.orElseThrow(NoSuchElementException::new);
	}

	private final String value;

	/**
	 * Prints the string form, so ANONYMIZATION_CA shows as anonymizationCA.
	 */
	@Override
	public String toString() {
		return value;
	}
}
