package com.weldano.authentication.fido2.server.dto.registration;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Input for building registration options; only the user is required and validated in depth.
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class RegistrationOptionsServerRequestDto {

    @NotNull
    @Valid
    private final UserDto user;

    /**
     * Nullable wrapper types let an absent option stay null rather than default to false or zero.
     */
    private final AuthenticatorSelectionCriteriaDto authenticatorSelection;

    private final AttestationConveyancePreferenceDto attestation;

    private final Boolean excludeCredentials;

    private final Long timeout;

}
