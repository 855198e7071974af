/*
 * Generic over the response DTO type. id and rawId are checked by the CredentialId constraint, and
 * type and response are required. Attachment and extension results are accepted without checks.
 */
package com.weldano.authentication.fido2.server.dto.common;

import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;
import com.weldano.authentication.fido2.server.validator.CredentialId;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

import lombok.Value;

/**
 * A credential as the client returns it; Valid cascades into the response's own constraints.
 */
@Value
public class PublicKeyCredentialDto<T extends AuthenticatorResponseDto> {
    @CredentialId String id;
    @CredentialId String rawId;
    @NotNull @Valid T response;
    AuthenticatorAttachmentDto authenticatorAttachment;
    /**
     * Keys and values are left untyped, so any extension result passes through unchanged.
     */
    Map<String, Object> clientExtensionResults;
    @NotNull PublicKeyCredentialTypeDto type;
}
