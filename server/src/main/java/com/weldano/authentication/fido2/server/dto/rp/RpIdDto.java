/*
 * Immutable wrapper for one relying party identifier, which must be non-null and pass @RpId.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.weldano.authentication.fido2.server.validator.RpId;

import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class RpIdDto {
    @NotNull
    @RpId
    private final String rpId;
}
