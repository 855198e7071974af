/*
 * Drives WebAuthnClientImpl as a client bound to one origin. create and get build client data JSON
 * and return base64url-encoded responses, which these tests decode and verify with the project's
 * converters and signature utilities. Failures surface as WebAuthnClientException codes. credProps
 * and PRF outputs appear in the client extension results as nested maps. Each test works under its
 * own RP ID, and the shared challenge text is passed through unchanged into the client data.
 */
package com.weldano.authentication.fido2.server.support.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestationObjectConverter;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.ECSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.common.extension.CredentialPropertiesOutput;
import com.weldano.authentication.fido2.server.core.model.common.extension.PrfInputs;
import com.weldano.authentication.fido2.server.core.model.common.extension.PrfValues;
import com.weldano.authentication.fido2.server.core.model.registration.AttestationConveyancePreference;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.core.util.HexUtil;
import com.weldano.authentication.fido2.server.support.client.exception.WebAuthnClientError;
import com.weldano.authentication.fido2.server.support.client.exception.WebAuthnClientException;
import com.weldano.authentication.fido2.server.support.client.prf.PrfCryptoUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class WebAuthnClientImplTest {

    private static final String ORIGIN = "https://example.com";

    /**
     * A client built with false instead of true refuses create with NOT_ALLOWED_ERROR, as
     * reportsClientErrors shows.
     */
    private final WebAuthnClientImpl client = new WebAuthnClientImpl(ORIGIN, true);

    @Test
    void createsCredentialAndAssertsWithIt() throws Exception {
        PublicKeyCredential<AuthenticatorAttestationResponse> credential = client.create(creation("create.example.com",
                b64("user-1"), null));

        // The client data JSON must match exactly: keys in this order, the challenge copied from
        // the options, and crossOrigin false.
        assertEquals("{\"type\":\"webauthn.create\",\"challenge\":\"Y2hhbGxlbmdl\",\"origin\":\"" + ORIGIN
                + "\",\"crossOrigin\":false}", decode(credential.getResponse().getClientDataJSON()));
        AttestationObject<?> attestationObject = new AttestationObjectConverter<>(new CBORConverter())
                .decode(Base64.getUrlDecoder().decode(credential.getResponse().getAttestationObject()));
        // The options set no attestation preference, and the resulting format is NONE.
        assertEquals(AttestationFormatIdentifier.NONE, attestationObject.getFormat());
        AuthenticatorData authData = attestationObject.getAuthenticatorData();
        assertArrayEquals(HashUtil.getHash("create.example.com"), authData.getRpIdHash());
        // The credential ID returned to the caller must equal the one inside attested credential
        // data.
        assertEquals(credential.getId(), authData.getAttestedCredentialData().getCredentialId());

        PublicKeyCredential<AuthenticatorAssertionResponse> assertion = client.get(request("create.example.com",
                List.of(new PublicKeyCredentialDescriptor(PublicKeyCredentialType.PUBLIC_KEY, credential.getId(), null)),
                null));

        String clientDataJSON = decode(assertion.getResponse().getClientDataJSON());
        // Only the prefix is fixed; whatever follows the challenge is not checked.
        assertTrue(clientDataJSON.startsWith("{\"type\":\"webauthn.get\",\"challenge\":\"Y2hhbGxlbmdl\""));
        assertEquals(credential.getId(), assertion.getId());
        assertEquals(b64("user-1"), assertion.getResponse().getUserHandle());
        // The signed message is the raw authenticator data followed by HashUtil.getHash of the
        // exact client data JSON text.
        byte[] signed = BytesUtil.concat(Base64.getUrlDecoder().decode(assertion.getResponse().getAuthenticatorData()),
                HashUtil.getHash(clientDataJSON));
        assertTrue(SignatureUtil.verify(
                COSEPublicKeyUtil.getPublicKey(authData.getAttestedCredentialData().getCredentialPublicKey()), signed,
                Base64.getUrlDecoder().decode(assertion.getResponse().getSignature()),
                ECSignatureAlgorithm.ECDSAAlgorithm.ES256));
    }

    /**
     * Each case maps to one error code: ENTERPRISE attestation or an RP without credentials gives
     * NOT_ALLOWED_ERROR, and a user ID of 0 or 65 bytes gives TYPE_ERROR. PRF evalByCredential
     * gives NOT_SUPPORTED_ERROR at create and for get without an allow list, and SYNTAX_ERROR when
     * one of its keys is missing from the allow list.
     */
    @Test
    void reportsClientErrors() {
        PublicKeyCredentialCreationOptions enterprise = PublicKeyCredentialCreationOptions.builder()
                .rp(new RelyingParty("errors.example.com", "RP")).user(new User(b64("u"), "u", "u"))
                .challenge("Y2hhbGxlbmdl").attestation(AttestationConveyancePreference.ENTERPRISE).build();
        assertError(WebAuthnClientError.NOT_ALLOWED_ERROR, () -> client.create(enterprise));
        assertError(WebAuthnClientError.NOT_ALLOWED_ERROR, () -> client.get(request("unknown.example.com", null, null)));
        // An empty user ID and a 65-byte one are both rejected, while the 6-byte IDs used
        // elsewhere are accepted.
        assertError(WebAuthnClientError.TYPE_ERROR, () -> client.create(creation("errors.example.com", "", null)));
        assertError(WebAuthnClientError.TYPE_ERROR,
                () -> client.create(creation("errors.example.com", Base64.getUrlEncoder().encodeToString(new byte[65]), null)));
        assertError(WebAuthnClientError.NOT_ALLOWED_ERROR,
                () -> new WebAuthnClientImpl(ORIGIN, false).create(creation("errors.example.com", b64("u"), null)));

        PrfInputs byCredential = new PrfInputs(null, Map.of(b64("cred-a"), new PrfValues(b64("x"), null)));
        assertError(WebAuthnClientError.NOT_SUPPORTED_ERROR, () -> client.create(creation("errors.example.com", b64("u"),
                Map.of(WebAuthnExtensionIdentifier.PRF, byCredential))));
        assertError(WebAuthnClientError.NOT_SUPPORTED_ERROR, () -> client.get(request("errors.example.com", null,
                Map.of(WebAuthnExtensionIdentifier.PRF, byCredential))));
        // cred-b is absent from the allow list below, which makes the whole request fail.
        PrfInputs partlyAllowed = new PrfInputs(null, Map.of(b64("cred-a"), new PrfValues(b64("x"), null),
                b64("cred-b"), new PrfValues(b64("y"), null)));
        assertError(WebAuthnClientError.SYNTAX_ERROR, () -> client.get(request("errors.example.com",
                List.of(new PublicKeyCredentialDescriptor(PublicKeyCredentialType.PUBLIC_KEY, b64("cred-a"), null)),
                Map.of(WebAuthnExtensionIdentifier.PRF, partlyAllowed))));
    }

    @Test
    void returnsCredPropsAndPrfOutputs() throws Exception {
        // Pins the salt derived from empty input to a fixed value, so a change in the derivation
        // shows up here before PRF outputs shift.
        assertEquals("6a7e64b2aa34c92736143a062fa149aff1bd8bb3f7ee6f346885481f9414a3d3",
                HexUtil.toHexString(PrfCryptoUtil.generateSalt(new byte[0])));

        PublicKeyCredential<AuthenticatorAttestationResponse> credential = client.create(creation("prf.example.com",
                b64("user-2"), Map.of(WebAuthnExtensionIdentifier.CRED_PROPS, Boolean.TRUE,
                        WebAuthnExtensionIdentifier.PRF, prf("a"))));
        // The credProps output must equal CredentialPropertiesOutput(true).
        assertEquals(new CredentialPropertiesOutput(true), credential.getClientExtensionResults().get("credProps"));
        Object createResult = first(credential.getClientExtensionResults().get("prf"));

        List<PublicKeyCredentialDescriptor> allow = List.of(
                new PublicKeyCredentialDescriptor(PublicKeyCredentialType.PUBLIC_KEY, credential.getId(), null));
        // The same PRF input at get must reproduce the creation result, while a different input
        // must give a different one.
        assertEquals(createResult, first(client.get(request("prf.example.com", allow,
                Map.of(WebAuthnExtensionIdentifier.PRF, prf("a")))).getClientExtensionResults().get("prf")));
        assertNotEquals(createResult, first(client.get(request("prf.example.com", allow,
                Map.of(WebAuthnExtensionIdentifier.PRF, prf("b")))).getClientExtensionResults().get("prf")));
        // the credential's evalByCredential entry takes the place of eval
        PrfInputs byCredential = new PrfInputs(new PrfValues(b64("b"), null),
                Map.of(credential.getId(), new PrfValues(b64("a"), null)));
        assertEquals(createResult, first(client.get(request("prf.example.com", allow,
                Map.of(WebAuthnExtensionIdentifier.PRF, byCredential))).getClientExtensionResults().get("prf")));
        // prf without eval asks for no salts and still succeeds
        client.get(request("prf.example.com", allow, Map.of(WebAuthnExtensionIdentifier.PRF, new PrfInputs(null, null))));
    }

    /**
     * Reads results.first out of the nested PRF output maps.
     */
    private static Object first(Object prfOutput) {
        return ((Map<?, ?>) ((Map<?, ?>) prfOutput).get("results")).get("first");
    }

    private static PrfInputs prf(String input) {
        // Sets only the first PRF value; second stays null.
        return new PrfInputs(new PrfValues(b64(input), null), null);
    }

    /**
     * Builds options with a fixed challenge and the given user ID passed through as is, so tests
     * can feed empty or oversized IDs.
     */
    private static PublicKeyCredentialCreationOptions creation(String rpId, String userId,
            Map<WebAuthnExtensionIdentifier, Object> extensions) {
        return PublicKeyCredentialCreationOptions.builder()
                .rp(new RelyingParty(rpId, "RP"))
                .user(new User(userId, "user", "User"))
                .challenge("Y2hhbGxlbmdl")
                .extensions(extensions)
                .build();
    }

    private static PublicKeyCredentialRequestOptions request(String rpId, List<PublicKeyCredentialDescriptor> allow,
            Map<WebAuthnExtensionIdentifier, Object> extensions) {
        // A null allow list or extension map is passed through to the builder unchanged.
        return PublicKeyCredentialRequestOptions.builder()
                .challenge("Y2hhbGxlbmdl").rpId(rpId).allowCredentials(allow).extensions(extensions).build();
    }

    /**
     * Takes an Executable rather than a Runnable so create and get may throw checked exceptions.
     */
    private static void assertError(WebAuthnClientError error, Executable call) {
        assertEquals(error, assertThrows(WebAuthnClientException.class, call).getError());
    }

    /**
     * Produces base64url text without padding, the form used here for user IDs, credential IDs and
     * PRF inputs.
     */
    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Turns a base64url field back into UTF-8 text, used here for client data JSON.
     */
    private static String decode(String b64url) {
        return new String(Base64.getUrlDecoder().decode(b64url), StandardCharsets.UTF_8);
    }
}
