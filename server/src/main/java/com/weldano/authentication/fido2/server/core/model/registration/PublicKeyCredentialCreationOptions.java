/*
 * Gathers what a client needs to create a credential as one immutable object built with a Lombok
 * builder: relying party, user, challenge and accepted algorithms, plus optional exclusions,
 * selection criteria, attestation preference, hints, formats and extensions.
 */
package com.weldano.authentication.fido2.server.core.model.registration;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialHint;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class PublicKeyCredentialCreationOptions {
    RelyingParty rp;
    User user;
    String challenge;
    List<PublicKeyCredentialParameters> pubKeyCredParams;

    /**
     * A primitive long, so a builder that never sets it yields 0, not null.
     */
    long timeout;
    List<PublicKeyCredentialDescriptor> excludeCredentials;
    AuthenticatorSelectionCriteria authenticatorSelection;
    AttestationConveyancePreference attestation;
    List<PublicKeyCredentialHint> hints;
    List<AttestationFormatIdentifier> attestationFormats;
    /**
     * Values are untyped, and their shape depends on the extension named by the key, so readers
     * must cast them themselves.
     */
    Map<WebAuthnExtensionIdentifier, Object> extensions;
}
