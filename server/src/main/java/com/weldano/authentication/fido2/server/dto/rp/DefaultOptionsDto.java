/*
 * Holds optional fallback values for option fields: selection criteria, attestation preference,
 * hints, attestation formats, algorithm parameters, user verification and timeout. Only the hint
 * and format lists carry a constraint, requiring unique elements.
 */
package com.weldano.authentication.fido2.server.dto.rp;

import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationConveyancePreferenceDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorSelectionCriteriaDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialParametersDto;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import java.util.List;

import lombok.Value;

/**
 * Per-RP defaults for the members an options request leaves out; every field may be null.
 */
@Value
public class DefaultOptionsDto {
    private final AuthenticatorSelectionCriteriaDto authenticatorSelection;
    private final AttestationConveyancePreferenceDto attestation;
    /**
     * Repeated hints fail the UniqueElements constraint.
     */
    @UniqueElements
    private final List<PublicKeyCredentialHintDto> hints;
    /**
     * Repeated formats fail the UniqueElements constraint.
     */
    @UniqueElements
    private final List<AttestationFormatIdentifierDto> attestationFormats;
    /**
     * Unlike hints and formats, the algorithm list has no uniqueness constraint.
     */
    private final List<PublicKeyCredentialParametersDto> pubKeyCredParams;
    private final UserVerificationRequirementDto userVerification;
    /**
     * A boxed Long, so an absent timeout stays null, unlike the primitive timeout of the core
     * creation options, which falls to 0.
     */
    private final Long timeout;
}
