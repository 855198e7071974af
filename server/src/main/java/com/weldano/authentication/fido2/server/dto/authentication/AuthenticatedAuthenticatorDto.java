/*
 * Immutable description of the authenticator behind an assertion: its credential id, its
 * user-verified, user-present and backed-up flags, its attachment and its display info.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.weldano.authentication.fido2.server.dto.common.AuthenticatorDisplayInfoDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;
import com.weldano.authentication.fido2.server.validator.CredentialId;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * The generated constructor takes the six fields in declaration order, so reordering or inserting
 * a field changes the argument order callers must follow.
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AuthenticatedAuthenticatorDto {
    @CredentialId
    private final String credentialId;

    private final boolean userVerified;
    private final boolean userPresented;
    private final boolean backedUp;

    private final AuthenticatorAttachmentDto authenticatorAttachment;
    private final AuthenticatorDisplayInfoDto displayInfo;
}
