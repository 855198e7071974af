/*
 * Immutable holder for the options used to create a public key credential, from relying party and
 * user through extensions; Lombok's @Value makes each field private and final with a getter, and
 * @Builder sets fields one by one.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.WebAuthnExtensionIdentifierDto;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class PublicKeyCredentialCreationOptionsDto {
    RelyingPartyDto rp;
    UserDto user;
    String challenge;
    List<PublicKeyCredentialParametersDto> pubKeyCredParams;

    /**
     * Boxed Long rather than long, so a builder that never sets timeout leaves null instead of
     * zero.
     */
    Long timeout;
    List<PublicKeyCredentialDescriptorDto> excludeCredentials;
    AuthenticatorSelectionCriteriaDto authenticatorSelection;
    AttestationConveyancePreferenceDto attestation;
    List<PublicKeyCredentialHintDto> hints;
    List<AttestationFormatIdentifierDto> attestationFormats;
    Map<WebAuthnExtensionIdentifierDto, Object> extensions;
}
