/*
 * Request body changing one credential setting, either its status or an upgrade to user-verifying;
 * each convenience constructor sets one field and leaves the other null.
 */
package com.weldano.authentication.fido2.server.dto.credential;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.validator.SingleFieldUpdate;
import com.weldano.authentication.fido2.server.validator.TrueIfPresent;

import lombok.Value;

@Value
@SingleFieldUpdate
public class CredentialStatusUpdateDto {
	CredentialStatusDto status;

	@TrueIfPresent
	Boolean upgradeToUserVerifyingCredential;

	/**
	 * Jackson path: both fields come from JSON and either may be absent, so either may be null
	 * here.
	 */
	@JsonCreator
	public CredentialStatusUpdateDto(
			final CredentialStatusDto status,
			final Boolean upgradeToUserVerifyingCredential) {
		this.status = status;
		this.upgradeToUserVerifyingCredential = upgradeToUserVerifyingCredential;
	}

	public CredentialStatusUpdateDto(final CredentialStatusDto status) {
		this.status = status;
		this.upgradeToUserVerifyingCredential = null;
	}

	/**
	 * new CredentialStatusUpdateDto(null) will not compile, because both one-argument constructors
	 * accept null; cast the argument to choose one.
	 */
	public CredentialStatusUpdateDto(final Boolean upgradeToUserVerifyingCredential) {
		this.status = null;
		this.upgradeToUserVerifyingCredential = upgradeToUserVerifyingCredential;
	}
}
