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
 * Enum of attestation types whose lower-case string form is the JSON representation, both when
 * written and when read back through find.
 */
@Getter
@RequiredArgsConstructor
public enum AttestationTypes {

	/**
	 * full basic attestation
	 * Indicates full basic attestation, based on an attestation private key shared among a class of authenticators (e.g. same model).
	 * Authenticators must provide its attestation signature during the REGISTER command. Within such a command, the authenticator is also requested to generate a key pair.
	 * The authenticator can also create and fill optional fields such as the X.509v2 basic extension field.
	 * The FIDO Server can verify the attestation signature using the authenticator public key (contained in the attestation certificate)
	 */
	ATTESTATION_BASIC_FULL("basic_full"),
	
	/**
	 * surrogate basic attestation
	 * Indicates surrogate basic attestation, based on self-signing the attestation signature with the UAuth private key.
	 * This form is not a "real" attestation and SHOULD only be used if no other attestation type is available because it does not provide non-repudiation.
	 * Note that support for surrogate basic attestation may be rejected by the FIDO Server if a higher level of security is required.
	 */
	ATTESTATION_BASIC_SURROGATE("basic_surrogate"),
	
	/**
	 * ECDAA
	 * Indicates ECDAA Attestation, as specified in [FIDOEcdaaAlgorithm].
	 * 이 값은 JSON 변환시에 사용하는 값입니다.
	 */
	ATTESTATION_ECDAA("ecdaa"),
	
	/**
	 * privacy CA attestation
	 * This value indicates that the attestation statement uses its X.509 certificate chain mechanism originally defined in [TCG-CMC-Overview] and [TCG-CSA-Attestation-ECC] to express attestation trust paths.
	 */
	ATTESTATION_ATTCA("attca"),
	
	/**
	 * anonymization CA
	 * The authenticator vendor is in possession of an anonymization CA which can derive per-service attestation certificate (and the corresponding key pair) from a non-per-service one provisioned to the authenticator.
	 * Neither registrar nor FIDO Server can determine the identity of the authenticator but just verify the attestation signature according to the trust anchor (the root certificate of the anonymization CA).
	 */
	ATTESTATION_ANONCA("anonca"),
	
	/**
	 * none
	 * Indicates absence of attestation at the registration stage and in future for the ‘kid’ it registers.
	 */
	ATTESTATION_NONE("none");
	
	/**
	 * Jackson serializes each constant as this string rather than the constant name, so
	 * ATTESTATION_BASIC_FULL is written as "basic_full".
	 */
	@JsonValue
	private final String value;

	/**
	 * Built once at class load from values(); Collectors.toMap throws IllegalStateException if two
	 * constants share a value, so each value string must stay unique or the enum fails to
	 * initialize.
	 */
	private static final Map<String, AttestationTypes> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(values()).collect(Collectors.toMap(AttestationTypes::getValue, Function.identity())));

	/**
	 * Exact, case-sensitive lookup by JSON value; "Basic_Full" or an unknown string does not
	 * match.
	 */
	public static AttestationTypes find(final String value) {
		// A missing key, including a null argument (HashMap allows null lookups), throws
		// NoSuchElementException with no message rather than returning null.
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}
}
