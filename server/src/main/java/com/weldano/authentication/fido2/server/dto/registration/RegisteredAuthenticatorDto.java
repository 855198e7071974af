/*
 * Immutable value describing one registered authenticator: its credential identifier, user
 * presence and verification flags, backup state, attestation types and formats, attachment,
 * transports and display data. Lombok @Value makes every field private final and generates getters
 * and an all-arguments constructor, and the Bean Validation annotations check the fields.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.annotation.ExcludeEnums;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorDisplayInfoDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.common.DiscoverableCredentialDto;
import com.weldano.authentication.fido2.server.validator.CredentialId;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

@Value
public class RegisteredAuthenticatorDto {
    @CredentialId
    String credentialId;
    boolean userVerified;
    boolean userPresented;
    boolean userVerifyingCredential;
    @NotNull DiscoverableCredentialDto discoverableCredential;
    boolean multiDeviceCredential;
    boolean backedUp;
    /**
     * The deprecated single value and the list below are both constrained, so a valid instance
     * needs a non-null single value and a non-empty list.
     */
    @Deprecated @NotNull AttestationTypeDto attestationType;
    @ExcludeEnums(names = "COMPOUND") @NotEmpty List<AttestationTypeDto> attestationTypes;
    @Deprecated @NotNull AttestationFormatIdentifierDto attestationFormat;
    @ExcludeEnums(names = "COMPOUND") @NotEmpty List<AttestationFormatIdentifierDto> attestationFormats;
    AuthenticatorAttachmentDto authenticatorAttachment;
    @UniqueElements List<AuthenticatorTransportDto> transports;
    AuthenticatorDisplayInfoDto displayInfo;
}
