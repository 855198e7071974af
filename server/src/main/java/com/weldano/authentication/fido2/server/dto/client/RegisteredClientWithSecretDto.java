/*
 * Immutable OAuth client record carrying the client secret with the same validated fields and date
 * format as the secret-free variant.
 */
package com.weldano.authentication.fido2.server.dto.client;

import com.fasterxml.jackson.annotation.JsonFormat;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.time.ZonedDateTime;
import java.util.Set;

import lombok.Value;

/**
 * DTO for OAuth client with clientSecret
 */
@Value
public class RegisteredClientWithSecretDto {

    @NotBlank
    String clientId;

    @NotBlank
    String clientSecret;

    Set<@NotBlank String> scopes;

    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    ZonedDateTime clientSecretCreatedAt;

    @Positive
    Long clientSecretExpiresInSeconds;
}
