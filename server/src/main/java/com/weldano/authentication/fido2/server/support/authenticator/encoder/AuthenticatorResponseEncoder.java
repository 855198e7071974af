/*
 * Turns model objects into bytes for the emulated authenticator. Authenticator data goes through
 * AuthenticatorDataConverter, which in turn uses converters for extensions, attested credential
 * data and flags; attestation objects go through AttestationObjectConverter.
 */
package com.weldano.authentication.fido2.server.support.authenticator.encoder;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestationObjectConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import lombok.SneakyThrows;

/**
 * Encodes authenticator data into its byte layout (WebAuthn §6.1) and attestation objects into
 * CBOR (§6.5.4). Converter exceptions are rethrown undeclared.
 */
public class AuthenticatorResponseEncoder<T extends AttestationStatement> {

	private final AuthenticatorDataConverter authenticatorDataConverter;
	private final AttestationObjectConverter<T> attestationObjectConverter;

	public AuthenticatorResponseEncoder() {
		CBORConverter cborConverter = new CBORConverter();
		// One CBORConverter is shared by the extension, attested-credential-data and
		// attestation-object converters.
		this.authenticatorDataConverter = new AuthenticatorDataConverter(
				new AuthenticatorExtensionConverter(cborConverter),
				new AttestedCredentialDataConverter(cborConverter),
				new AuthenticatorDataFlagsConverter());
		this.attestationObjectConverter = new AttestationObjectConverter<>(cborConverter);
	}

	/**
	 * SneakyThrows lets checked converter exceptions escape without a throws clause, so callers
	 * see them unwrapped rather than as AuthenticatorException.
	 */
	@SneakyThrows
	public byte[] encode(AuthenticatorData authenticatorData) {
		return authenticatorDataConverter.encode(authenticatorData);
	}

	/**
	 * Takes any statement type, so a service typed with one statement can encode another.
	 */
	@SneakyThrows
	public byte[] encode(AttestationObject<? extends AttestationStatement> attestationObject) {
		// BaseAuthenticator calls this from makeRawCredential to produce the raw attestation
		// object bytes.
		return attestationObjectConverter.encode(attestationObject);
	}

}
