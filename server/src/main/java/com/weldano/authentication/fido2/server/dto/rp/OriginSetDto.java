/*
 * A required set of origins, with each element checked by the Origin constraint. Being a Set, it
 * holds no duplicates.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.weldano.authentication.fido2.server.validator.Origin;

import jakarta.validation.constraints.NotNull;

import java.util.Set;

import lombok.Value;

@Value
public class OriginSetDto {
    @NotNull
    private final Set<@Origin String> origins;
}
