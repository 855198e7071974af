/*
 * Holds the clientDataJSON field that WebAuthn authenticator responses share. Lombok makes it a
 * constructor argument with a getter and no setter.
 */
package com.weldano.authentication.fido2.server.dto.common;

import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * Common part of WebAuthn authenticator responses.
 */
@Data
public class AuthenticatorResponseDto {
    @NotEmpty @Base64UrlSafe private final String clientDataJSON;
}
