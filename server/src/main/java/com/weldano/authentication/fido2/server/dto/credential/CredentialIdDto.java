/*
 * Wraps one credential id, checked by the CredentialId constraint.
 */
package com.weldano.authentication.fido2.server.dto.credential;

import com.weldano.authentication.fido2.server.validator.CredentialId;

import lombok.Value;

@Value
public class CredentialIdDto {
	@CredentialId
	String credentialId;
}
