/*
 * Immutable pair reporting whether a relying party identifier is available; the identifier must be
 * non-null and pass the @RpId check.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.weldano.authentication.fido2.server.validator.RpId;

import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class RpIdAvailabilityDto {
    @NotNull
    @RpId
    private final String rpId;
    private final boolean available;
}
