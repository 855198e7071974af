/*
 * Builds a WebAuthn authenticator for a requested attestation format. Each call derives an AAGUID
 * from the format and features and creates a new credential manager. It passes these, with the
 * caller's key pair generator and features, to the implementation that matches the format. Formats
 * without a case are rejected with IllegalArgumentException.
 */
package com.weldano.authentication.fido2.server.support.authenticator;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManagerImpl;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.AndroidKeyAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.AppleAnonymousAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.CompoundAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.NoneAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.PackedAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.SafetyNetAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.TPMAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.U2FAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.util.AAGUIDGenerator;

import java.security.KeyPairGenerator;

/**
 * Has no fields, so calls share no state here, and every call returns a newly constructed
 * authenticator.
 */
public class AuthenticatorFactory {

    public WebAuthnAuthenticator<? extends AttestationStatement> getAuthenticator(
            AttestationFormatIdentifier formatIdentifier, KeyPairGenerator keyPairGenerator,
            AuthenticatorFeatures features) {
        // Computed before the switch for every format, including the two whose constructors do not
        // accept an AAGUID.
        String aaguid = AAGUIDGenerator.generate(formatIdentifier, features);
        // A new manager is created on each call and handed only to the authenticator returned by
        // that call.
        CredentialManager credentialManager = new CredentialManagerImpl();
        switch (formatIdentifier) {
            case PACKED:
                return new PackedAuthenticator(aaguid, keyPairGenerator, features, credentialManager);
            case TPM:
                return new TPMAuthenticator(aaguid, keyPairGenerator, features, credentialManager);
            case ANDROID_KEY_ATTESTATION:
                return new AndroidKeyAuthenticator(aaguid, keyPairGenerator, features, credentialManager);
            case ANDROID_SAFETYNET:
                return new SafetyNetAuthenticator(aaguid, keyPairGenerator, features, credentialManager);
            case FIDO_U2F:
                // U2F and none implementations take no AAGUID, so the value computed above goes
                // unused for these two formats.
                return new U2FAuthenticator(keyPairGenerator, features, credentialManager);
            case NONE:
                return new NoneAuthenticator(keyPairGenerator, features, credentialManager);
            case APPLE:
                return new AppleAnonymousAuthenticator(aaguid, keyPairGenerator, features, credentialManager);
            case COMPOUND:
                return new CompoundAuthenticator(aaguid, keyPairGenerator, features, credentialManager);
            // Reached for any enum constant not listed above; the exception message names that
            // constant so the caller can see which format was requested.
            default:
                throw new IllegalArgumentException(
                        "Authenticator factory does not support " + formatIdentifier);
        }
    }

}
