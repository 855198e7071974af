/*
 * Immutable description of one stored credential as returned to clients, with Bean Validation
 * constraints on its fields and Jackson formatting for its timestamps. The single-credential and
 * list response wrappers nest it and validate it through @Valid.
 */
package com.weldano.authentication.fido2.server.dto.credential;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldano.authentication.fido2.server.annotation.ExcludeEnums;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorDisplayInfoDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.common.DiscoverableCredentialDto;
import com.weldano.authentication.fido2.server.validator.CredentialId;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.ZonedDateTime;
import java.util.List;

import lombok.Value;

@Value
public class CredentialInfoDto {

	@CredentialId
	String id;

	@NotEmpty
	String aaguid;

	// user verifying credential or not
	boolean userVerifyingCredential;

	// discoverable credential or not
	@NotNull
	DiscoverableCredentialDto discoverableCredential;

	// multi device credential or not
	boolean multiDeviceCredential;

	// backed up or not
	boolean backedUp;

	/**
	 * Single-type field kept beside attestationTypes; in JSON it appears under the name
	 * attestationTypeInUsed, not attestationType.
	 */
	@Deprecated
	@JsonProperty("attestationTypeInUsed")
	@NotNull
	AttestationTypeDto attestationType;

	// attestation types, COMPOUND is excluded
	@ExcludeEnums(names = "COMPOUND")
	@NotEmpty
	List<AttestationTypeDto> attestationTypes;

	/**
	 * Single-format field kept beside attestationFormats, serialized under its own field name.
	 */
	@Deprecated
	@NotNull
	AttestationFormatIdentifierDto attestationFormat;

	// attestation formats, COMPOUND is excluded
	@ExcludeEnums(names = "COMPOUND")
	@NotEmpty
	List<AttestationFormatIdentifierDto> attestationFormats;

	@UniqueElements
	List<AuthenticatorTransportDto> transports;

	@NotNull
	CredentialStatusDto status;

	long successCount;

	long failCount;

	@NotNull
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
	ZonedDateTime registrationDate;

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
	ZonedDateTime lastStatusChanged;

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
	ZonedDateTime lastAuthenticated;

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
	ZonedDateTime lastAuthenticationFailed;

	AuthenticatorDisplayInfoDto authenticatorDisplayInfo;
}
