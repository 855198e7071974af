/*
 * Maps each attestation format string to an enum constant and to the AttestationStatement subclass
 * that holds that format's fields. A lookup table built once when the enum initializes turns an
 * incoming string into a constant through find. toString gives the same string back, so a constant
 * written as text can be read back with find. The android-key, android-safetynet and both Apple
 * statement classes return their matching constant from getFormatIdentifier.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidKeyAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidSafetyNetAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAnonymousAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAppAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.FIDOU2FAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.NoneAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.TPMAttestationStatement;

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
public enum AttestationFormatIdentifier {
	PACKED("packed", PackedAttestationStatement.class),
	TPM("tpm", TPMAttestationStatement.class),
	ANDROID_KEY_ATTESTATION("android-key", AndroidKeyAttestationStatement.class),
	ANDROID_SAFETYNET("android-safetynet", AndroidSafetyNetAttestationStatement.class),
	FIDO_U2F("fido-u2f", FIDOU2FAttestationStatement.class),
	APPLE("apple", AppleAnonymousAttestationStatement.class),
	NONE("none", NoneAttestationStatement.class),
	APPLE_APP_ATTEST("apple-appattest", AppleAppAttestationStatement.class),
	COMPOUND("compound", CompoundAttestationStatement.class);

	/**
	 * Keyed by getValue for each constant, so lookups need an exact, case-sensitive match:
	 * "packed" finds PACKED, but "Packed" is absent. Collectors.toMap throws IllegalStateException
	 * on a repeated key, so two constants sharing a value would make the enum fail to initialize.
	 */
	private static final Map<String, AttestationFormatIdentifier> MAP_BY_VALUE = Collections
			.unmodifiableMap(
					Stream.of(AttestationFormatIdentifier.values())
							.collect(
									Collectors.toMap(
											AttestationFormatIdentifier::getValue,
											Function.identity()
									)
							)
			);

	/**
	 * Returns the constant whose value equals the argument. An unknown string throws
	 * NoSuchElementException instead of returning null, so callers get either a valid constant or
	 * an exception.
	 */
	public static AttestationFormatIdentifier find(String value) {
		return Optional.ofNullable(MAP_BY_VALUE.get(value))
				.orElseThrow(NoSuchElementException::new);
	}

	private final String value;
	/**
	 * Statement class for this format; the bounded wildcard restricts it to AttestationStatement
	 * subclasses.
	 */
	private final Class<? extends AttestationStatement> clazz;

	/**
	 * Prints the format string rather than the constant name, so ANDROID_KEY_ATTESTATION shows as
	 * android-key, which find accepts back.
	 */
	@Override
	public String toString() {
		return value;
	}
}
