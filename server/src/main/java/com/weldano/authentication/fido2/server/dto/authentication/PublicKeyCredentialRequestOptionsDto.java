/*
 * Immutable value holding the options a relying party sends to start a WebAuthn authentication;
 * Lombok makes every field private and final with a getter, and instances are made through the
 * generated builder.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.dto.common.WebAuthnExtensionIdentifierDto;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

/**
 * Dto for the WebAuthn PublicKeyCredentialRequestOptions object.
 */
@Value
@Builder
public class PublicKeyCredentialRequestOptionsDto {

    String challenge;
    /**
     * Boxed Long, so a builder that never sets it leaves null.
     */
    Long timeout;
    String rpId;
    List<PublicKeyCredentialDescriptorDto> allowCredentials;
    UserVerificationRequirementDto userVerification;
    List<PublicKeyCredentialHintDto> hints;
    Map<WebAuthnExtensionIdentifierDto, Object> extensions;

}
