/*
 * Immutable authenticator requirements for registration, made through a Lombok builder. Any object
 * field left unset stays null, and requireResidentKey defaults to false.
 */
package com.weldano.authentication.fido2.server.core.model.registration;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorAttachment;
import com.weldano.authentication.fido2.server.core.model.common.UserVerificationRequirement;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class AuthenticatorSelectionCriteria {
    AuthenticatorAttachment authenticatorAttachment;
    ResidentKeyRequirement residentKey;
    boolean requireResidentKey;
    UserVerificationRequirement userVerification;
}
