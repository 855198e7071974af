/*
 * Immutable relying party description; its nested policy is also validated, through @Valid.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.weldano.authentication.fido2.server.validator.Origin;
import com.weldano.authentication.fido2.server.validator.RpId;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Set;

import lombok.Value;

@Value
public class RpInfoDto {
    @NotNull
    @RpId
    private final String id;

    /**
     * The name needs at least one non-whitespace character and at most 250 characters.
     */
    @Size(max = 250)
    @NotBlank
    private final String name;

    private final boolean registrationEnabled;

    private final boolean authenticationEnabled;

    @NotNull
    private final Set<@Origin String> origins;

    @NotNull
    @Valid
    private final PolicyInfoDto policy;

    @JsonCreator
    public RpInfoDto(String id, String name, boolean registrationEnabled, boolean authenticationEnabled, Set<String> origins, PolicyInfoDto policy) {
        this.id = id;
        this.name = name;
        this.registrationEnabled = registrationEnabled;
        this.authenticationEnabled = authenticationEnabled;
        this.origins = origins;
        this.policy = policy;
    }
}
