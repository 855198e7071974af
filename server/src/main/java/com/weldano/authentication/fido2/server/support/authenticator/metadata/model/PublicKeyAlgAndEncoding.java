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
 * Enum of public key encodings; the value string is the JSON form and the lookup key for find.
 */
@Getter
@RequiredArgsConstructor
public enum PublicKeyAlgAndEncoding {

	/**
	 * uncompressed ECC key in X9.62 format; FIDO_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW
	 */
	ALG_KEY_ECC_X962_RAW("ecc_x962_raw"),
	
	/**
	 * DER - encoded ECC key in X9.62 format; FIDO_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER
	 */
	ALG_KEY_ECC_X962_DER("ecc_x962_der"),
	
	/**
	 * 2048 bit RSA key in modulus-exponent format; FIDO_ALG_SIGN_RSASSA_PSS_SHA256_RAW
	 */
	ALG_KEY_RSA_2048_RAW("rsa_2048_raw"),
	
	/**
	 * DER - encoded 2048 bit RSA key in with modulus-exponent structure; FIDO_ALG_SIGN_RSASSA_PSS_SHA256_DER
	 */
	ALG_KEY_RSA_2048_DER("rsa_2048_der"),
	
	/**
	 * A COSE encoded public key, as defined in [RFC8152]
	 */
	ALG_KEY_COSE("cose");
		
	/**
	 * Serialized value, e.g. ALG_KEY_COSE becomes "cose".
	 */
	@JsonValue
	private final String value;

	/**
	 * Built once at class load; each value must be unique or toMap throws and the class fails to
	 * initialize.
	 */
	private static final Map<String, PublicKeyAlgAndEncoding> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(values()).collect(Collectors.toMap(PublicKeyAlgAndEncoding::getValue, Function.identity())));

	/**
	 * Unknown or null input throws NoSuchElementException with no message.
	 */
	public static PublicKeyAlgAndEncoding find(final String value) {
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}	
}
