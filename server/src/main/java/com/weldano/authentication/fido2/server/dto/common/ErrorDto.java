/*
 * Holds an error response. The required-args constructor takes code, message, exception and trace,
 * and the setters fill the unknown credential and user ids afterwards.
 */
package com.weldano.authentication.fido2.server.dto.common;

import jakarta.validation.constraints.NotEmpty;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@RequiredArgsConstructor
public class ErrorDto {
    int code;
    @NotEmpty String message;
    String exception;
    String trace;
    @NonFinal @Setter String unknownCredentialId;
    @NonFinal @Setter String unknownUserId;
}
