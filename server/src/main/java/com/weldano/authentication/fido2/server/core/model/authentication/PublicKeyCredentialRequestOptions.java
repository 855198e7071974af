/*
 * Immutable options for an authentication request, built with the Lombok builder. Reference fields
 * left unset on the builder stay null, while timeout is a primitive and defaults to 0.
 */
package com.weldano.authentication.fido2.server.core.model.authentication;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialHint;
import com.weldano.authentication.fido2.server.core.model.common.UserVerificationRequirement;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class PublicKeyCredentialRequestOptions {
    String challenge;
    long timeout;
    String rpId;
    List<PublicKeyCredentialDescriptor> allowCredentials;
    UserVerificationRequirement userVerification;
    List<PublicKeyCredentialHint> hints;
    /**
     * Keys are extension identifiers, and the values are untyped Objects, so each user must know
     * the shape of the value for its extension.
     */
    Map<WebAuthnExtensionIdentifier, Object> extensions;
}
