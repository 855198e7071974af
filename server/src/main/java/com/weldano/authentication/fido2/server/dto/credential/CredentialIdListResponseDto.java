package com.weldano.authentication.fido2.server.dto.credential;

import com.weldano.authentication.fido2.server.validator.CredentialId;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

/**
 * May be empty: a user can be deleted without any credential.
 */
@Value
public class CredentialIdListResponseDto {
	/**
	 * NotNull rejects a missing list, and the type-use annotation checks each element as a
	 * credential id.
	 */
	@NotNull
	List<@CredentialId String> credentialIds;
}
