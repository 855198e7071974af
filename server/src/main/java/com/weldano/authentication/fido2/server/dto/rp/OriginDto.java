/*
 * One origin, required and checked for form by the Origin constraint.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.weldano.authentication.fido2.server.validator.Origin;

import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class OriginDto {
    @NotNull
    @Origin
    private final String origin;
}
