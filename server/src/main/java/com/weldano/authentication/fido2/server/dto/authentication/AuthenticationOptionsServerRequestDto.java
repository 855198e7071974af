/*
 * Settings a caller may send when asking for authentication options: a user id, a user
 * verification requirement, credential hints and a timeout.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AuthenticationOptionsServerRequestDto {
    @Base64UrlSafe
    private final String userId;

    private final UserVerificationRequirementDto userVerification;

    @UniqueElements
    private final List<PublicKeyCredentialHintDto> hints;

    /**
     * The boxed Long lets an omitted timeout stay null instead of becoming zero.
     */
    private final Long timeout;
}
