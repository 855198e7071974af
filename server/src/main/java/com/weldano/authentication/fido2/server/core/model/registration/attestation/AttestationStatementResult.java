/*
 * Immutable result holding the format, the attestation type determined for it, and the certificate
 * trust path.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation;

import java.security.cert.Certificate;
import java.util.List;

import lombok.Value;

@Value
public class AttestationStatementResult {
	AttestationFormatIdentifier attestationFormat;
	AttestationType attestationType;
	List<Certificate> trustPath;
}
