package com.weldano.authentication.fido2.server.dto.client;

import jakarta.validation.constraints.NotBlank;

import java.util.Set;

import lombok.Value;

/**
 * DTO for request to update OAuth client scopes.
 */
@Value
public class UpdateScopesRequestDto {

    Set<@NotBlank String> scopes;
}
