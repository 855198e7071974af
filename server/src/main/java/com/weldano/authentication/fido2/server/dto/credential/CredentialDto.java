/*
 * Constraints check each column: userId is non-empty base64url, credentialId meets its own
 * constraint, aaguid is a non-null UUID string, and status and registration date are required.
 */
package com.weldano.authentication.fido2.server.dto.credential;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;
import com.weldano.authentication.fido2.server.validator.CredentialId;
import com.weldano.authentication.fido2.server.validator.UUID;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.ZonedDateTime;

import lombok.Value;

/**
 * A stored credential as one row.
 */
@Value
public class CredentialDto {

	@Base64UrlSafe
	@NotEmpty
	String userId;

	@CredentialId
	String credentialId;

	@NotNull
	@UUID
	String aaguid;

	@NotNull
	CredentialStatusDto status;

	/**
	 * The pattern writes milliseconds and a colon-free numeric offset, such as +0000.
	 */
	@NotNull
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
	ZonedDateTime registrationDate;
}
