/*
 * Base type for format-specific statements; each subclass reports its format identifier.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation;

public abstract class AttestationStatement {
	public abstract AttestationFormatIdentifier getFormatIdentifier();
}
