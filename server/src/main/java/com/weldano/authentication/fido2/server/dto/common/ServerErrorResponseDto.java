/*
 * Error envelope: the error body must be present, and it is validated itself.
 */
package com.weldano.authentication.fido2.server.dto.common;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class ServerErrorResponseDto {
    @NotNull @Valid ErrorDto error;
}
