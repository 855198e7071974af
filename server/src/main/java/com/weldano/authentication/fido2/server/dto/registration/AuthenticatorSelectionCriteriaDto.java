/*
 * Options for choosing an authenticator at registration; all three fields may hold null, since
 * none is constrained.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;

import lombok.Data;

@Data
public final class AuthenticatorSelectionCriteriaDto {

    private final AuthenticatorAttachmentDto authenticatorAttachment;
    private final ResidentKeyRequirementDto residentKey;
    private final UserVerificationRequirementDto userVerification;

}
