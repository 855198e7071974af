/*
 * Response wrapper holding a non-empty list of credentials, each validated in turn.
 */
package com.weldano.authentication.fido2.server.dto.credential;

import com.fasterxml.jackson.annotation.JsonCreator;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Value;

@Value
public class CredentialInfoListResponseDto {
	@NotEmpty
	List<@Valid CredentialInfoDto> credentials;

	/**
	 * Jackson deserializes through this single-argument constructor.
	 */
	@JsonCreator
	public CredentialInfoListResponseDto(@NotEmpty List<@Valid CredentialInfoDto> credentials) {
		this.credentials = credentials;
	}
}
