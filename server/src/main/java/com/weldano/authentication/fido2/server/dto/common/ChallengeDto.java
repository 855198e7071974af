/*
 * Pairs a transaction identifier with options text, and both must be non-empty.
 */
package com.weldano.authentication.fido2.server.dto.common;

import jakarta.validation.constraints.NotEmpty;

import lombok.Value;

@Value
public class ChallengeDto {
    @NotEmpty String transactionId;
    @NotEmpty String options;
}
