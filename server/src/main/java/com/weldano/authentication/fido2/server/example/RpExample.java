/*
 * Runs one full WebAuthn round trip against a running server from the command line. It first
 * creates a fresh RP through the admin service, then uses an RP service bound to that RP id. That
 * service fetches creation options, a software authenticator inside a WebAuthn client answers
 * them, and the result is posted back; the same client then answers authentication options for the
 * same user. Each options call returns a transaction id that goes back with the matching result.
 * The order is required: the RP exists before any option request, and registration comes before
 * authentication.
 */
package com.weldano.authentication.fido2.server.example;

import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationConveyancePreferenceDto;
import com.weldano.authentication.fido2.server.dto.registration.UserDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;
import com.weldano.authentication.fido2.server.support.authenticator.AuthenticatorFactory;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.client.WebAuthnClientImpl;
import com.weldano.authentication.fido2.server.test.common.model.ServerChallengeResponse;
import com.weldano.authentication.fido2.server.test.common.service.AdminService;
import com.weldano.authentication.fido2.server.test.common.service.RpService;
import com.weldano.authentication.fido2.server.test.common.util.UserUtil;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Registers and then authenticates a credential on an RP server:
 * {@code RpExample <server URL> <access token> <attestation format, e.g. packed>}. It creates its
 * own RP and user, and prints what the server answered.
 */
public final class RpExample {

    private RpExample() {
    }

    /**
     * Reads three positional arguments. Fewer than three throws ArrayIndexOutOfBoundsException
     * before any server call.
     */
    public static void main(String[] args) {
        String baseUrl = args[0];
        String token = args[1];
        AttestationFormatIdentifier format = AttestationFormatIdentifier.find(args[2]);
        // Takes the first eight hex characters of a random UUID, giving ids like
        // rp-3f2a9c1b.example.com, so repeated runs create distinct RPs instead of reusing one.
        String rpId = "rp-" + UUID.randomUUID().toString().substring(0, 8) + ".example.com";
        // The client below is built with this same origin, the only one registered for the RP.
        String origin = "https://" + rpId;

        // Must run before any RpService call, because every later request targets this new RP id.
        new AdminService(baseUrl, token).createRpInfo(new RpInfoDto(rpId, "Example RP", true, true, Set.of(origin),
                new PolicyInfoDto(null, null, null, null, null)));
        RpService rpService = new RpService(rpId, baseUrl, token);
        // The user object is reused for authentication through its id, so both phases concern the
        // same user.
        UserDto user = UserUtil.generate();
        // A single authenticator produces the chosen attestation format, makes P-256 key pairs,
        // and reports USB as its transport.
        WebAuthnClientImpl client = new WebAuthnClientImpl(origin, true, List.of(new AuthenticatorFactory().getAuthenticator(
                format, ECKeyUtil.EllipticCurve.SECP256R1.getKeyPairGenerator(),
                AuthenticatorFeatures.builder().transports(List.of(AuthenticatorTransport.USB)).build())));

        // Only the none format answers a "none" conveyance; every other format needs "direct".
        ServerChallengeResponse<PublicKeyCredentialCreationOptions> creation = rpService.getRegistrationOptions(user,
                null,
                format == AttestationFormatIdentifier.NONE
                        ? AttestationConveyancePreferenceDto.NONE : AttestationConveyancePreferenceDto.DIRECT,
                null, List.of(AttestationFormatIdentifierDto.find(format.getValue())), false);
        // The client answers the server's creation options; the transaction id from that same
        // options call is sent back with the result.
        PublicKeyCredential<AuthenticatorAttestationResponse> attestation = client.create(creation.getOptions());
        // Prints only the data part of the server's registration answer.
        System.out.println("Registered: " + rpService.sendRegistrationResult(attestation, creation.getTransactionId()).getData());

        // Requests options for the same user id that was just registered; the three nulls leave
        // the remaining arguments unset.
        ServerChallengeResponse<PublicKeyCredentialRequestOptions> request = rpService.getAuthenticationOptions(
                user.getId(), null, null, null);
        // Uses the same client and authenticator that created the credential during registration.
        PublicKeyCredential<AuthenticatorAssertionResponse> assertion = client.get(request.getOptions());
        // Sends the assertion with its own transaction id and prints only the data part of the
        // answer.
        System.out.println("Authenticated: " + rpService.sendAuthenticationResult(assertion, request.getTransactionId()).getData());
    }
}
