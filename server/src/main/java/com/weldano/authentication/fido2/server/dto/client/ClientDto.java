package com.weldano.authentication.fido2.server.dto.client;

import jakarta.validation.constraints.NotBlank;

import java.util.Set;

import lombok.Value;

/**
 * Class representing partial info of a client.
 */
@Value
public class ClientDto {

    /**
     * Only clientId is checked; a null lifetime or null scope set passes validation.
     */
    @NotBlank
    String clientId;

    Long clientSecretExpiresInSeconds;
    /**
     * Blank scope entries are rejected, but the set itself may be null or empty.
     */
    Set<@NotBlank String> scopes;
}
