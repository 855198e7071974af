/*
 * Response wrapper for a single credential, which must be present and is validated recursively.
 */
package com.weldano.authentication.fido2.server.dto.credential;

import com.fasterxml.jackson.annotation.JsonCreator;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class CredentialInfoResponseDto {
	@Valid @NotNull
	CredentialInfoDto credential;

	/**
	 * Jackson deserializes JSON through this constructor.
	 */
	@JsonCreator
	public CredentialInfoResponseDto(@Valid @NotNull CredentialInfoDto credential) {
		this.credential = credential;
	}
}
