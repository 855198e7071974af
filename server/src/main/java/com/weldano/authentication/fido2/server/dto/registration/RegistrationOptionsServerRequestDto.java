/*
 * Immutable request for registration options; the user is required and validated in turn through
 * @Valid, while the other settings are optional.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

@Value
public class RegistrationOptionsServerRequestDto {
    @NotNull @Valid UserDto user;
    AuthenticatorSelectionCriteriaDto authenticatorSelection;
    AttestationConveyancePreferenceDto attestation;
    @UniqueElements List<PublicKeyCredentialHintDto> hints;
    @UniqueElements List<AttestationFormatIdentifierDto> attestationFormats;
    /**
     * Boxed Boolean and Long let an omitted setting stay null, distinct from false or zero.
     */
    Boolean excludeCredentials;
    Long timeout;
}
