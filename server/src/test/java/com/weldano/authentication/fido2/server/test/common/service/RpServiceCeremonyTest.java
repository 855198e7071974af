/*
 * Runs full WebAuthn ceremonies against the stub RP server. A WebAuthnClientImpl for the RP's
 * origin drives a software authenticator, RpService fetches options and posts results, and the
 * tests check what the server recorded. register asks for creation options limited to one
 * attestation format, has the client create a credential and sends it back with the transaction id
 * from those options. authenticate does the same for a login by user id. The parameterised test
 * runs once per authenticator the provider lists, and a second test checks how inactive, unknown
 * and deleted credentials are refused.
 */
package com.weldano.authentication.fido2.server.test.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.ErrorDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationConveyancePreferenceDto;
import com.weldano.authentication.fido2.server.dto.registration.RegisteredAuthenticatorDto;
import com.weldano.authentication.fido2.server.dto.registration.UserDto;
import com.weldano.authentication.fido2.server.support.authenticator.AuthenticatorFactory;
import com.weldano.authentication.fido2.server.support.authenticator.WebAuthnAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManagerImpl;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.ConditionalAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.client.WebAuthnClientImpl;
import com.weldano.authentication.fido2.server.test.common.model.ServerChallengeResponse;
import com.weldano.authentication.fido2.server.test.common.util.UserUtil;

import java.security.KeyPairGenerator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class RpServiceCeremonyTest extends StubServerTest {
    /**
     * One P-256 key pair generator, shared by every authenticator built here.
     */
    private static final KeyPairGenerator P256 = ECKeyUtil.EllipticCurve.SECP256R1.getKeyPairGenerator();
    /**
     * A user-verifying, discoverable USB authenticator. It is discoverable so that a login without
     * a user id still finds the credential, which the deleted-credential check depends on.
     */
    private static final AuthenticatorFeatures FEATURES = AuthenticatorFeatures.builder()
            .userVerifyingCredential(true).discoverableCredential(true)
            .transports(List.of(AuthenticatorTransport.USB)).build();

    /**
     * Each row pairs an authenticator with the attestation format and type the server must report
     * for it. All rows but the last come from the factory by format; the last is a
     * ConditionalAuthenticator that must register as android key attestation with basic type.
     */
    static Stream<Arguments> authenticators() {
        AuthenticatorFactory factory = new AuthenticatorFactory();
        // Features limited to self attestation, so the packed authenticator built from them must
        // be reported as SELF rather than BASIC.
        AuthenticatorFeatures self = AuthenticatorFeatures.builder().transports(List.of(AuthenticatorTransport.USB))
                .attestationTypes(List.of(AttestationType.SELF)).build();
        return Stream.of(
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.PACKED, P256, FEATURES),
                        AttestationFormatIdentifierDto.PACKED, AttestationTypeDto.BASIC),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.PACKED, P256, self),
                        AttestationFormatIdentifierDto.PACKED, AttestationTypeDto.SELF),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.TPM, P256, FEATURES),
                        AttestationFormatIdentifierDto.TPM, AttestationTypeDto.ATTESTATION_CA),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION, P256, FEATURES),
                        AttestationFormatIdentifierDto.ANDROID_KEY_ATTESTATION, AttestationTypeDto.BASIC),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.ANDROID_SAFETYNET, P256, FEATURES),
                        AttestationFormatIdentifierDto.ANDROID_SAFETYNET, AttestationTypeDto.BASIC),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.FIDO_U2F, P256, FEATURES),
                        AttestationFormatIdentifierDto.FIDO_U2F, AttestationTypeDto.BASIC),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.APPLE, P256, FEATURES),
                        AttestationFormatIdentifierDto.APPLE, AttestationTypeDto.ANONYMIZATION_CA),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.NONE, P256, FEATURES),
                        AttestationFormatIdentifierDto.NONE, AttestationTypeDto.NONE),
                Arguments.of(factory.getAuthenticator(AttestationFormatIdentifier.COMPOUND, P256, FEATURES),
                        AttestationFormatIdentifierDto.COMPOUND, AttestationTypeDto.COMPOUND),
                Arguments.of(new ConditionalAuthenticator<>(P256, FEATURES, new CredentialManagerImpl()),
                        AttestationFormatIdentifierDto.ANDROID_KEY_ATTESTATION, AttestationTypeDto.BASIC));
    }

    /**
     * For each row, registers a new user and checks the reported format, type and user presence.
     * It then logs in with the same client and checks that the server matched the same user and
     * credential and counted one success and no failure.
     */
    @ParameterizedTest
    @MethodSource("authenticators")
    void registersAndAuthenticates(WebAuthnAuthenticator<? extends AttestationStatement> authenticator,
                                   AttestationFormatIdentifierDto format, AttestationTypeDto attestationType) {
        // The client holds only this authenticator, so both create and get are answered by it.
        WebAuthnClientImpl client = new WebAuthnClientImpl(origin, true, List.of(authenticator));
        UserDto user = UserUtil.generate();

        RegisteredAuthenticatorDto registered = register(client, user, format);
        assertEquals(format, registered.getAttestationFormat());
        assertEquals(attestationType, registered.getAttestationType());
        assertTrue(registered.isUserPresented());

        // The server must name the user the login was asked for and the credential id it returned
        // at registration.
        AuthenticationResultDto authenticated = authenticate(client, user.getId());
        assertEquals(user.getId(), authenticated.getUserId());
        assertEquals(registered.getCredentialId(), authenticated.getAuthenticator().getCredentialId());
        CredentialInfoDto info = rp.getCredentialInfo(user.getId(), registered.getCredentialId()).getCredential();
        // The counters reflect only the single login, which succeeded.
        assertEquals(1, info.getSuccessCount());
        assertEquals(0, info.getFailCount());
    }

    @Test
    void refusesInactiveUnknownAndDeletedCredentials() {
        // A packed authenticator with the shared features; its one credential is used for all
        // three refusals below.
        WebAuthnClientImpl client = new WebAuthnClientImpl(origin, true,
                List.of(new AuthenticatorFactory().getAuthenticator(AttestationFormatIdentifier.PACKED, P256, FEATURES)));
        UserDto user = UserUtil.generate();
        String credentialId = register(client, user, AttestationFormatIdentifierDto.PACKED).getCredentialId();

        // While the credential is inactive, options are still issued for the user. The assertion,
        // however, is rejected with 400 and a message naming the credential, and counts as one
        // failure.
        rp.inactivateCredential(user.getId(), credentialId);
        ServerChallengeResponse<PublicKeyCredentialRequestOptions> request = rp.getAuthenticationOptions(user.getId(), null, null, null);
        ErrorDto inactive = rp.sendAuthenticationResultWithError(client.get(request.getOptions()), request.getTransactionId(), 400).getError();
        assertEquals("Credential " + credentialId + " is inactive", inactive.getMessage());
        assertEquals(1, rp.getCredentialInfo(user.getId(), credentialId).getCredential().getFailCount());
        // Once reactivated, the same credential logs in again.
        rp.activateCredential(user.getId(), credentialId);
        authenticate(client, user.getId());

        // A freshly generated id has no credentials on this RP; the 404 body echoes it back as the
        // unknown user id.
        String stranger = UserUtil.generate().getId();
        assertEquals(stranger, rp.getAuthenticationOptionsWithError(stranger, null, null, 404).getError().getUnknownUserId());

        // The authenticator still holds the deleted credential and answers a discoverable login with it.
        rp.deleteCredential(user.getId(), credentialId);
        // After deletion the user has no credentials, so options by user id get 404; a request
        // without a user id is what lets the authenticator offer the credential it still holds.
        rp.getAuthenticationOptionsWithError(user.getId(), null, null, 404);
        request = rp.getAuthenticationOptions(null, null, null, null);
        // The server no longer knows the credential the authenticator sent, so it answers 404 and
        // names that credential id.
        ErrorDto deleted = rp.sendAuthenticationResultWithError(client.get(request.getOptions()), request.getTransactionId(), 404).getError();
        assertEquals(credentialId, deleted.getUnknownCredentialId());
    }

    private RegisteredAuthenticatorDto register(WebAuthnClientImpl client, UserDto user, AttestationFormatIdentifierDto format) {
        // Only the none format answers a "none" conveyance; every other format needs "direct".
        ServerChallengeResponse<PublicKeyCredentialCreationOptions> creation = rp.getRegistrationOptions(user, null,
                format == AttestationFormatIdentifierDto.NONE
                        ? AttestationConveyancePreferenceDto.NONE : AttestationConveyancePreferenceDto.DIRECT,
                null, List.of(format), true);
        // The transaction id from the options goes back with the result; the success body's data
        // carries the registered authenticator.
        return rp.sendRegistrationResult(client.create(creation.getOptions()), creation.getTransactionId())
                .getData().getAuthenticator();
    }

    /**
     * Used for the first login and again after reactivation, to show the credential works once
     * more.
     */
    private AuthenticationResultDto authenticate(WebAuthnClientImpl client, String userId) {
        ServerChallengeResponse<PublicKeyCredentialRequestOptions> request = rp.getAuthenticationOptions(userId, null, null, null);
        return rp.sendAuthenticationResult(client.get(request.getOptions()), request.getTransactionId()).getData();
    }
}
