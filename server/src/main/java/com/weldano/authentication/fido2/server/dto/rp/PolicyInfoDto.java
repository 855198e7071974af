/*
 * Immutable value holding a relying party's authenticator and attestation policy; RpInfoDto
 * validates it too, through @Valid.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.weldano.authentication.fido2.server.annotation.ExcludeEnums;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.validator.NotEmptyIfPresent;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import java.util.Set;

import lombok.Value;

@Value
public class PolicyInfoDto {
    /**
     * Each identifier must be non-empty and at most 36 characters, as in the disallowed set.
     */
    @NotEmptyIfPresent
    private final Set<@NotEmpty @Size(max = 36) String> acceptableAuthenticators;
    @NotEmptyIfPresent
    private final Set<@NotEmpty @Size(max = 36) String> disallowedAuthenticators;
    /**
     * Boxed Boolean, so null stays distinct from false.
     */
    private final Boolean allowCertifiedAuthenticatorsOnly;
    private final Boolean enforceAttestation;
    @ExcludeEnums(names = "COMPOUND")
    @NotEmptyIfPresent
    private final Set<AttestationTypeDto> acceptableAttestationTypes;
}
