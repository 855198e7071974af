package com.weldano.authentication.fido2.server.support.client;

import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.support.authenticator.AuthenticatorFactory;
import com.weldano.authentication.fido2.server.support.authenticator.WebAuthnAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;

import java.util.List;

/**
 * One authenticator of each format AuthenticatorFactory builds, all with P-256 credential keys,
 * built once when the class is initialised and shared by every client, so a credential made
 * through one client is found by the next.
 *
 * <p>The none-format one (a synced platform passkey with hybrid transport, the only member that
 * serves the default "none" conveyance) comes first, then the cross-platform security keys, then
 * the platform authenticators.</p>
 */
public final class WebAuthnAuthenticatorsPool {

    /**
     * Built during class initialization. If any member fails to build, the class fails to
     * initialize and every later use throws NoClassDefFoundError. List.of makes the list itself
     * unmodifiable.
     */
    private static final List<WebAuthnAuthenticator<? extends AttestationStatement>> AUTHENTICATORS = List.of(
            authenticator(AttestationFormatIdentifier.NONE, true, true, true,
                    AuthenticatorTransport.INTERNAL, AuthenticatorTransport.HYBRID),
            authenticator(AttestationFormatIdentifier.PACKED, true, true, false,
                    AuthenticatorTransport.USB, AuthenticatorTransport.NFC),
            authenticator(AttestationFormatIdentifier.FIDO_U2F, false, false, false,
                    AuthenticatorTransport.USB),
            authenticator(AttestationFormatIdentifier.TPM, true, true, false, AuthenticatorTransport.INTERNAL),
            authenticator(AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION, true, true, false,
                    AuthenticatorTransport.INTERNAL),
            authenticator(AttestationFormatIdentifier.ANDROID_SAFETYNET, true, false, false,
                    AuthenticatorTransport.INTERNAL),
            authenticator(AttestationFormatIdentifier.APPLE, true, true, true, AuthenticatorTransport.INTERNAL),
            authenticator(AttestationFormatIdentifier.COMPOUND, true, true, false, AuthenticatorTransport.INTERNAL));

    private WebAuthnAuthenticatorsPool() {
    }

    /**
     * Returns the shared list, not a copy. Calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static List<WebAuthnAuthenticator<? extends AttestationStatement>> getAuthenticators() {
        return AUTHENTICATORS;
    }

    /**
     * The three booleans are userVerifying, discoverable and multiDevice, in that order. Swapping
     * two of them still compiles but builds a different authenticator.
     */
    private static WebAuthnAuthenticator<? extends AttestationStatement> authenticator(
            AttestationFormatIdentifier format, boolean userVerifying, boolean discoverable, boolean multiDevice,
            AuthenticatorTransport... transports) {
        // attestationTypes is left null, so each authenticator uses the attestation types it
        // supports.
        AuthenticatorFeatures features = AuthenticatorFeatures.builder()
                .userVerifyingCredential(userVerifying)
                .discoverableCredential(discoverable)
                .multiDeviceCredential(multiDevice)
                .transports(List.of(transports))
                .build();
        return new AuthenticatorFactory().getAuthenticator(format,
                ECKeyUtil.EllipticCurve.SECP256R1.getKeyPairGenerator(), features);
    }

}
