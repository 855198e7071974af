/*
 * Immutable value holding a format identifier, a statement of the subclass named by T, and the
 * authenticator data.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;

import lombok.Value;

@Value
public class AttestationObject<T extends AttestationStatement> {
	AttestationFormatIdentifier format;
	T attestationStatement;
	AuthenticatorData authenticatorData;
}
