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
 * Enum of signature algorithm identifiers; the value string is the wire form, and the constant
 * name only differs by an "ALG_SIGN_" prefix and upper case.
 */
@Getter
@RequiredArgsConstructor
public enum AuthenticationAlgorithm {

	/**
	 * uncompressed ECC key in X9.62 format using the secp256r1 curve - ANSI X9.62 + FIPS 186-3; RFC 5480 (uncompressed form);
	 * signature format:ECDSA_SIG
	 */
	ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW("secp256r1_ecdsa_sha256_raw"),

	/**
	 * uncompressed ECC key in X9.62 format using the secp256r1 curve - ANSI X9.62 + FIPS 186-3; RFC 5480 (uncompressed form);
	 * signature format: ASN_SEQUENCE_OF_INTEGER
	 */
	ALG_SIGN_SECP256R1_ECDSA_SHA256_DER("secp256r1_ecdsa_sha256_der"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASP1
	 */
	ALG_SIGN_RSASSA_PSS_SHA256_RAW("rsassa_pss_sha256_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PSS
	 */
	ALG_SIGN_RSASSA_PSS_SHA256_DER("rsassa_pss_sha256_der"),

	/**
	 * uncompressed ECC key in X9.62 format using the secp256k1 curve -  ANSI X9.62 + FIPS 186-3; RFC 5480 (uncompressed form);
	 * signature format: ECDSA_SIG
	 */
	ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW("secp256k1_ecdsa_sha256_raw"),

	/**
	 * uncompressed ECC key in X9.62 format using the secp256k1 curve -  ANSI X9.62 + FIPS 186-3; RFC 5480 (uncompressed form);
	 * signature format: ASN_SEQUENCE_OF_INTEGER
	 */
	ALG_SIGN_SECP256K1_ECDSA_SHA256_DER("secp256k1_ecdsa_sha256_der"),

	/**
	 * uncompressed ECC key using the sm2p256v1 curve as defined in [oscca-sm2]; signature format: SM2_SIG
	 */
	ALG_SIGN_SM2_SM3_RAW("sm2_sm3_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format - JWA; RFC 7518; signature format: RSASP1
	 */
	ALG_SIGN_RSA_EMSA_PKCS1_SHA256_RAW("rsa_emsa_pkcs1_sha256_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PKCS v1.5
	 */
	ALG_SIGN_RSA_EMSA_PKCS1_SHA256_DER("rsa_emsa_pkcs1_sha256_der"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PSS
	 */
	ALG_SIGN_RSASSA_PSS_SHA384_RAW("rsassa_pss_sha384_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PSS
	 */
	ALG_SIGN_RSASSA_PSS_SHA512_RAW("rsassa_pss_sha512_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PKCS v1.5
	 */
	ALG_SIGN_RSASSA_PKCSV15_SHA256_RAW("rsassa_pkcsv15_sha256_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PKCS v1.5
	 */
	ALG_SIGN_RSASSA_PKCSV15_SHA384_RAW("rsassa_pkcsv15_sha384_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PKCS v1.5
	 */
	ALG_SIGN_RSASSA_PKCSV15_SHA512_RAW("rsassa_pkcsv15_sha512_raw"),

	/**
	 * 2048 bit RSA key in modulus-exponent format -  JWA; RFC 7518; signature format: RSASSA-PKCS v1.5
	 */
	ALG_SIGN_RSASSA_PKCSV15_SHA1_RAW("rsassa_pkcsv15_sha1_raw"),

	/**
	 * uncompressed ECC key in X9.62 format using the secp384r1 curve; ANSI X9.62 + FIPS 186-3;
	 * signature format: ECDSA_SIG
	 */
	ALG_SIGN_SECP384R1_ECDSA_SHA384_RAW("secp384r1_ecdsa_sha384_raw"),

	/**
	 * uncompressed ECC key in X9.62 format using the secp521r1 curve; ANSI X9.62 + FIPS 186-3;
	 * signature format: ECDSA_SIG
	 */
	ALG_SIGN_SECP521R1_ECDSA_SHA512_RAW("secp521r1_ecdsa_sha512_raw"),

	/**
	 * uncompressed OKP key and signature format for Ed25519, as defined in [RFC8032]
	 */
	ALG_SIGN_ED25519_EDDSA_SHA512_RAW("ed25519_eddsa_sha512_raw"),

	/**
	 * uncompressed OKP key and signature format for Ed448, as defined in [RFC8032]
	 */
	ALG_SIGN_ED448_EDDSA_SHA512_RAW("ed448_eddsa_sha512_raw");
	
	/**
	 * Jackson writes this string instead of the constant name, so renaming a constant is harmless
	 * but changing a value changes the serialized form.
	 */
	@JsonValue
	private final String value;

	/**
	 * Reverse index from value string to constant, filled from values() when the class loads. A
	 * duplicate value string would make toMap throw and the class would fail to initialize, so new
	 * constants need distinct strings. The map is read-only, so lookups need no locking.
	 */
	private static final Map<String, AuthenticationAlgorithm> MAP_BY_VALUE =
			Collections.unmodifiableMap(Stream.of(values()).collect(Collectors.toMap(AuthenticationAlgorithm::getValue, Function.identity())));

	/**
	 * Callers get a constant or an exception, never null; an unknown algorithm name such as
	 * "secp256r1_ecdsa_sha1_raw" is rejected here.
	 */
	public static AuthenticationAlgorithm find(final String value) {
		// Unknown or null input throws NoSuchElementException without a message, so callers that
		// need context must catch it and add their own.
		return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
	}
}
