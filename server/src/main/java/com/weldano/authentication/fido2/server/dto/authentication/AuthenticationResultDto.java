/*
 * Authentication outcome that ties a transaction id and a user id to the details of the
 * authenticator used.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AuthenticationResultDto {
    @NotEmpty
    private final String transactionId;

    @Base64UrlSafe
    @NotEmpty
    private final String userId;

    @Valid
    private final AuthenticatedAuthenticatorDto authenticator;
}
