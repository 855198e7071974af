package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.DiscoverableCredentialDto;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Immutable record of a verified registration; Lombok generates the all-field constructor,
 * getters, equals/hashCode and toString, so field order fixes the constructor's parameter order.
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class RegisteredAuthenticatorDto {

    /**
     * Must be non-empty and pass the Base64UrlSafe check.
     */
    @Base64UrlSafe
    @NotEmpty
    private final String credentialId;

    private final boolean userVerified;

    private final boolean userPresented;

    private final boolean userVerifyingCredential;

    @NotNull
    private final DiscoverableCredentialDto discoverableCredential;

    private final boolean multiDeviceCredential;

    private final boolean backedUp;

    @NotNull
    private final AttestationTypeDto attestationType;

    @NotNull
    private final AttestationFormatIdentifierDto attestationFormat;

    /**
     * Only unannotated reference field here, so it may be null.
     */
    private final AuthenticatorAttachmentDto authenticatorAttachment;

}
