/*
 * Immutable view of a registered OAuth client without its secret, checked by Bean Validation and
 * serialized by Jackson.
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
 * DTO for OAuth client without clientSecret
 */
@Value
public class RegisteredClientDto {

    @NotBlank
    String clientId;

    Set<@NotBlank String> scopes;

    /**
     * Written and read as a string with milliseconds and a numeric zone offset, following the
     * pattern below.
     */
    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    ZonedDateTime clientSecretCreatedAt;

    @Positive
    Long clientSecretExpiresInSeconds;
}
