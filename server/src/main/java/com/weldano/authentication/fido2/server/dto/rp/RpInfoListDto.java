/*
 * Immutable wrapper for a list of relying parties, which Jackson builds through the annotated
 * constructor.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.fasterxml.jackson.annotation.JsonCreator;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

@Value
public class RpInfoListDto {
    @NotNull
    @Valid
    private final List<RpInfoDto> rps;

    @JsonCreator
    public RpInfoListDto(@NotNull @Valid List<RpInfoDto> rps) {
        this.rps = rps;
    }
}
