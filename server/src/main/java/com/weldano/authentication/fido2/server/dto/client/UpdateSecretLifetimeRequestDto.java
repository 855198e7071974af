package com.weldano.authentication.fido2.server.dto.client;

import jakarta.validation.constraints.Positive;

import lombok.Value;

/**
 * DTO for request to update Oauth client secret lifetime
 */
@Value
public class UpdateSecretLifetimeRequestDto {

    /**
     * Null is accepted here; only zero and negative lifetimes are rejected.
     */
    @Positive
    Long clientSecretExpiresInSeconds;
}
