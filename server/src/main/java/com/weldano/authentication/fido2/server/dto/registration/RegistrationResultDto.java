/*
 * Immutable registration result tying a transaction identifier and user identifier to the
 * registered authenticator, all required.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class RegistrationResultDto {
    @NotEmpty String transactionId;
    @Base64UrlSafe @NotEmpty String userId;
    @NotNull RegisteredAuthenticatorDto authenticator;
}
