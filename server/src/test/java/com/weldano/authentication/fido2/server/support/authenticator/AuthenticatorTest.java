/*
 * Drives software authenticators built by AuthenticatorFactory, plus a ConditionalAuthenticator,
 * through makeRawCredential and getAssertion. It decodes the CBOR results to check format, AAGUID,
 * RP ID hash, sign counts, flags, signatures and PRF outputs. Helpers decode attestation objects
 * and raw authenticator data with the project's converters, build credential descriptors, and
 * compare AuthenticatorException error codes. Signatures are verified with the credential public
 * key from attested credential data, over authenticator data followed by the client data hash.
 * Each test builds its own authenticator, while static fields such as the P-256 generator,
 * features and hashes are reused.
 */
package com.weldano.authentication.fido2.server.support.authenticator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestationObjectConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.crypto.encoder.CertificateEncoder;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.TPMAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManagerImpl;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.implementation.ConditionalAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.model.AssertionResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.util.AAGUIDGenerator;

import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class AuthenticatorTest {

    private static final String RP_ID = "example.com";
    private static final RelyingParty RP = new RelyingParty(RP_ID, "Example");
    private static final User USER = new User("dXNlcg", "user", "User");
    /**
     * These are the client data hashes for create and get. Assertion signatures must cover
     * authenticator data followed by GET_HASH.
     */
    private static final byte[] CREATE_HASH = HashUtil.getHash("create");
    private static final byte[] GET_HASH = HashUtil.getHash("get");
    private static final CBORConverter CBOR = new CBORConverter();
    /**
     * One P-256 generator is shared by every parameterized case except the RSA TPM case.
     */
    private static final KeyPairGenerator P256 = ECKeyUtil.EllipticCurve.SECP256R1.getKeyPairGenerator();
    /**
     * The default features mark credentials user-verifying and discoverable over USB. They feed
     * the AAGUID that AAGUIDGenerator is expected to produce, and they let getAssertion find
     * credentials without an allow list.
     */
    private static final AuthenticatorFeatures FEATURES = AuthenticatorFeatures.builder()
            .userVerifyingCredential(true).discoverableCredential(true)
            .transports(List.of(AuthenticatorTransport.USB)).build();

    /**
     * Pairs each format with the P-256 generator and adds one TPM case with a 2048-bit RSA
     * generator, so TPM is covered for both key types.
     */
    static Stream<Arguments> formats() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        return Stream.concat(Stream.of(AttestationFormatIdentifier.PACKED, AttestationFormatIdentifier.TPM,
                                AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION,
                                AttestationFormatIdentifier.ANDROID_SAFETYNET, AttestationFormatIdentifier.FIDO_U2F,
                                AttestationFormatIdentifier.NONE, AttestationFormatIdentifier.APPLE,
                                AttestationFormatIdentifier.COMPOUND)
                        .map(format -> Arguments.of(format, P256)),
                Stream.of(Arguments.of(AttestationFormatIdentifier.TPM, rsa)));
    }

    /**
     * The created credential must decode to the requested format and statement class, repeat the
     * result's credential ID and start with sign count zero. Later assertions must verify with its
     * key and raise the count.
     */
    @ParameterizedTest
    @MethodSource("formats")
    void credentialIsAttestedInItsFormatAndAssertsWithItsKey(AttestationFormatIdentifier format,
                                                             KeyPairGenerator generator) throws Exception {
        WebAuthnAuthenticator<? extends AttestationStatement> authenticator =
                new AuthenticatorFactory().getAuthenticator(format, generator, FEATURES);

        AttestationResult attestation = authenticator.makeRawCredential(CREATE_HASH, RP, USER, null, null, null);
        AttestationObject<AttestationStatement> decoded = decode(attestation);
        assertEquals(format, decoded.getFormat());
        assertEquals(format.getClazz(), decoded.getAttestationStatement().getClass());
        AttestedCredentialData credential = decoded.getAuthenticatorData().getAttestedCredentialData();
        String credentialId = credentialId(attestation);
        assertEquals(credentialId, credential.getCredentialId());
        // FIDO_U2F and NONE credentials carry sixteen zero bytes as AAGUID. Every other format
        // must use the value AAGUIDGenerator derives from the format and features.
        boolean noAaguid = format == AttestationFormatIdentifier.FIDO_U2F || format == AttestationFormatIdentifier.NONE;
        assertEquals(noAaguid ? UUIDUtil.convertBytesToUUIDString(new byte[16])
                : AAGUIDGenerator.generate(format, FEATURES), credential.getAaguid());
        assertArrayEquals(HashUtil.getHash(RP_ID), decoded.getAuthenticatorData().getRpIdHash());
        assertEquals(0, decoded.getAuthenticatorData().getSignCount());
        if (generator.getAlgorithm().equals("RSA")) {
            // TPMS_RSA_PARMS.keyBits, after type, nameAlg, objectAttributes, authPolicy, symmetric, scheme
            byte[] pubArea = ((TPMAttestationStatement) decoded.getAttestationStatement()).getPubArea();
            // Bytes 46 and 47 hold keyBits big-endian: 0x08 * 256 + 0x00 = 2048, matching
            // rsa.initialize(2048).
            assertArrayEquals(new byte[]{0x08, 0x00}, Arrays.copyOfRange(pubArea, 46, 48));
        }

        AssertionResult assertion = authenticator.getAssertion(GET_HASH, RP_ID, List.of(descriptor(credentialId)),
                false, null);
        AuthenticatorData authenticatorData = decodeAuthenticatorData(assertion.getAuthenticatorData().getBytes());
        assertEquals(credentialId, assertion.getCredentialId());
        assertEquals(USER.getId(), assertion.getUserHandle());
        // Creation left the count at zero, so the first assertion must report more than zero.
        assertTrue(authenticatorData.getSignCount() > 0);
        COSEPublicKey publicKey = credential.getCredentialPublicKey();
        // The algorithm comes from the COSE key's alg through SignatureAlgorithmMapper, so RSA and
        // EC credentials share this check.
        assertTrue(SignatureUtil.verify(COSEPublicKeyUtil.getPublicKey(publicKey),
                BytesUtil.concat(authenticatorData.getBytes(), GET_HASH), assertion.getSignature(),
                SignatureAlgorithmMapper.getSignatureAlgorithm(publicKey.getAlgorithm())));
        // A second assertion with a null allow list still finds the discoverable credential and
        // must report a higher count than the first.
        assertTrue(authenticatorData.getSignCount()
                < decodeAuthenticatorData(authenticator.getAssertion(GET_HASH, RP_ID, null, false, null)
                .getAuthenticatorData().getBytes()).getSignCount());
    }

    /**
     * These features omit discoverable credentials, so assertions need a matching allow list
     * entry. Exclusion, wrong RP, unknown ID and a missing allow list each fail with the stated
     * error.
     */
    @Test
    void excludedAndUnmatchedCredentialsAreRefused() {
        WebAuthnAuthenticator<? extends AttestationStatement> authenticator = packed(AuthenticatorFeatures.builder()
                .transports(List.of(AuthenticatorTransport.USB)).build());
        String credentialId = credentialId(authenticator.makeRawCredential(CREATE_HASH, RP, USER, null, null, null));
        List<PublicKeyCredentialDescriptor> known = List.of(descriptor(credentialId));

        // Listing a credential already bound to this RP in the exclude list fails with
        // CREDENTIAL_EXCLUDED.
        assertError(AuthenticatorError.CREDENTIAL_EXCLUDED, () -> authenticator.makeRawCredential(CREATE_HASH, RP,
                USER, known, null, null));
        // The same exclude list does not block creation for another RP. The call must return
        // without throwing.
        authenticator.makeRawCredential(CREATE_HASH, new RelyingParty("other.example", "Other"), USER, known, null,
                null);
        // An example.com credential in the allow list is not usable for other.example, even though
        // other.example now has a credential of its own.
        assertError(AuthenticatorError.NO_CREDENTIALS, () -> authenticator.getAssertion(GET_HASH, "other.example",
                known, false, null));
        // The ID "AAAA" matches no stored credential.
        assertError(AuthenticatorError.NO_CREDENTIALS, () -> authenticator.getAssertion(GET_HASH, RP_ID,
                List.of(descriptor("AAAA")), false, null));
        // Without an allow list only discoverable credentials can be found
        assertError(AuthenticatorError.NO_CREDENTIALS, () -> authenticator.getAssertion(GET_HASH, RP_ID, null,
                false, null));
        assertTrue(authenticator.containsCredential(credentialId));
        // reset must clear the store, so afterwards the RP has no credentials.
        authenticator.reset();
        assertFalse(authenticator.hasAnyCredentials(RP_ID));
    }

    /**
     * Expected flags are exact six-flag sets. One is for creation with plain USB features, the
     * other for assertion with user-verifying multi-device internal features.
     */
    @Test
    void flagsFollowTheFeatures() throws Exception {
        WebAuthnAuthenticator<? extends AttestationStatement> plain = packed(AuthenticatorFeatures.builder()
                .transports(List.of(AuthenticatorTransport.USB)).build());
        WebAuthnAuthenticator<? extends AttestationStatement> multiDevice = packed(AuthenticatorFeatures.builder()
                .userVerifyingCredential(true).multiDeviceCredential(true)
                .transports(List.of(AuthenticatorTransport.INTERNAL)).build());

        AuthenticatorDataFlags plainFlags = decode(plain.makeRawCredential(CREATE_HASH, RP, USER, null, null, null))
                .getAuthenticatorData().getFlags();
        assertEquals(new AuthenticatorDataFlags(true, false, false, false, true, false), plainFlags);
        String credentialId = credentialId(multiDevice.makeRawCredential(CREATE_HASH, RP, USER, null, null, null));
        AuthenticatorData assertionData = decodeAuthenticatorData(multiDevice.getAssertion(GET_HASH, RP_ID,
                List.of(descriptor(credentialId)), false, null).getAuthenticatorData().getBytes());
        assertEquals(new AuthenticatorDataFlags(true, true, true, false, false, false), assertionData.getFlags());
    }

    /**
     * The PRF outputs must depend on both the credential and the salt. Creation without salts must
     * return no extension outputs.
     */
    @Test
    void prfOutputsAreStablePerCredentialAndSalt() {
        WebAuthnAuthenticator<? extends AttestationStatement> authenticator = packed(FEATURES);
        byte[] salts = new byte[64];
        // Setting one byte in the second 32-byte half makes the two salts differ, so the first and
        // second outputs must differ too.
        salts[40] = 1;
        AttestationResult attestation = authenticator.makeRawCredential(CREATE_HASH, RP, USER, null, null, salts);
        Map<?, ?> created = (Map<?, ?>) attestation.getExtensionOutputs().get(WebAuthnExtensionIdentifier.PRF);
        // The assertion passes only the first 32 bytes, so only a first result is compared. It
        // must equal creation's first output for that salt.
        Map<?, ?> asserted = (Map<?, ?>) authenticator.getAssertion(GET_HASH, RP_ID,
                List.of(descriptor(credentialId(attestation))), false, Arrays.copyOf(salts, 32))
                .getExtensionOutputs().get(WebAuthnExtensionIdentifier.PRF);

        assertEquals(true, created.get("enabled"));
        Map<?, ?> createdResults = (Map<?, ?>) created.get("results");
        assertEquals(createdResults.get("first"), ((Map<?, ?>) asserted.get("results")).get("first"));
        assertNotEquals(createdResults.get("first"), createdResults.get("second"));
        // "enabled" appears only in the creation output.
        assertNull(asserted.get("enabled"));
        // Another credential derives other outputs from the same salt
        Map<?, ?> other = (Map<?, ?>) authenticator.makeRawCredential(CREATE_HASH, RP,
                new User("b3RoZXI", "other", "Other"), null, null, salts)
                .getExtensionOutputs().get(WebAuthnExtensionIdentifier.PRF);
        assertNotEquals(createdResults.get("first"), ((Map<?, ?>) other.get("results")).get("first"));
        // Passing null salts at creation yields an empty extension output map.
        assertTrue(authenticator.makeRawCredential(CREATE_HASH, RP, USER, null, null, null)
                .getExtensionOutputs().isEmpty());
    }

    /**
     * Default packed attestation carries an issued certificate. Asking for SELF drops x5c and
     * signs with the credential key itself.
     */
    @Test
    void packedAttestsSelfOrWithAnIssuedCertificate() throws Exception {
        PackedAttestationStatement basic = (PackedAttestationStatement) decode(packed(FEATURES)
                .makeRawCredential(CREATE_HASH, RP, USER, null, null, null)).getAttestationStatement();
        X509Certificate certificate = (X509Certificate) CertificateEncoder.getCertificate(basic.getX5c().get(0));
        // The certificate must be version 3 and must not be a CA, since getBasicConstraints
        // returns -1 for non-CA certificates. It must also list this OID among its non-critical
        // extensions.
        assertEquals(3, certificate.getVersion());
        assertEquals(-1, certificate.getBasicConstraints());
        assertTrue(certificate.getNonCriticalExtensionOIDs().contains("1.3.6.1.4.1.45724.1.1.4"));

        AuthenticatorFeatures self = AuthenticatorFeatures.builder().transports(List.of(AuthenticatorTransport.USB))
                .attestationTypes(List.of(AttestationType.SELF)).build();
        AttestationObject<AttestationStatement> decoded = decode(packed(self)
                .makeRawCredential(CREATE_HASH, RP, USER, null, null, null));
        PackedAttestationStatement statement = (PackedAttestationStatement) decoded.getAttestationStatement();
        COSEPublicKey publicKey = decoded.getAuthenticatorData().getAttestedCredentialData().getCredentialPublicKey();
        assertNull(statement.getX5c());
        // The self attestation signature verifies with the credential's own COSE key over
        // authenticator data followed by CREATE_HASH.
        assertTrue(SignatureUtil.verify(COSEPublicKeyUtil.getPublicKey(publicKey),
                BytesUtil.concat(decoded.getAuthenticatorData().getBytes(), CREATE_HASH), statement.getSig(),
                SignatureAlgorithmMapper.getSignatureAlgorithm(publicKey.getAlgorithm())));
    }

    /**
     * The chosen format depends on the requested list. With APPLE listed ahead of
     * ANDROID_KEY_ATTESTATION the result is ANDROID_KEY_ATTESTATION. An explicit ANDROID_SAFETYNET
     * request and an empty list both give ANDROID_SAFETYNET.
     */
    @Test
    void conditionalPicksTheFormatByTheRequestedFormats() throws Exception {
        ConditionalAuthenticator<AttestationStatement> conditional =
                new ConditionalAuthenticator<>(P256, FEATURES, new CredentialManagerImpl());

        AttestationResult androidKey = conditional.makeRawCredential(CREATE_HASH, RP, USER, null,
                List.of(AttestationFormatIdentifier.APPLE, AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION), null);
        AttestationObject<AttestationStatement> decoded = decode(androidKey);
        assertEquals(AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION, decoded.getFormat());
        // Here the android-key credential carries sixteen zero bytes as AAGUID.
        assertEquals(UUIDUtil.convertBytesToUUIDString(new byte[16]),
                decoded.getAuthenticatorData().getAttestedCredentialData().getAaguid());
        // Assertions go through SafetyNet, which finds the android-key credential in the shared store
        AssertionResult assertion = conditional.getAssertion(GET_HASH, RP_ID,
                List.of(descriptor(credentialId(androidKey))), false, null);
        COSEPublicKey publicKey = decoded.getAuthenticatorData().getAttestedCredentialData().getCredentialPublicKey();
        assertTrue(SignatureUtil.verify(COSEPublicKeyUtil.getPublicKey(publicKey),
                BytesUtil.concat(assertion.getAuthenticatorData().getBytes(), GET_HASH), assertion.getSignature(),
                SignatureAlgorithmMapper.getSignatureAlgorithm(publicKey.getAlgorithm())));

        assertEquals(AttestationFormatIdentifier.ANDROID_SAFETYNET, decode(conditional.makeRawCredential(CREATE_HASH,
                RP, USER, null, List.of(AttestationFormatIdentifier.ANDROID_SAFETYNET), null)).getFormat());
        // An empty requested list falls back to ANDROID_SAFETYNET.
        assertEquals(AttestationFormatIdentifier.ANDROID_SAFETYNET, decode(conditional.makeRawCredential(CREATE_HASH,
                RP, USER, null, List.of(), null)).getFormat());
        // A discoverable credential replaces the earlier one of the same user
        assertFalse(conditional.containsCredential(credentialId(androidKey)));
    }

    private static WebAuthnAuthenticator<? extends AttestationStatement> packed(AuthenticatorFeatures features) {
        return new AuthenticatorFactory().getAuthenticator(AttestationFormatIdentifier.PACKED, P256, features);
    }

    /**
     * Builds a public-key descriptor with no transports.
     */
    private static PublicKeyCredentialDescriptor descriptor(String credentialId) {
        return new PublicKeyCredentialDescriptor(PublicKeyCredentialType.PUBLIC_KEY, credentialId, null);
    }

    /**
     * Reads the ID from the result's attestation object, not from the CBOR bytes.
     */
    private static String credentialId(AttestationResult attestation) {
        return attestation.getAttestationObject().getAuthenticatorData().getAttestedCredentialData().getCredentialId();
    }

    /**
     * Decodes the serialized bytes, so the checks cover what was actually encoded.
     */
    private static AttestationObject<AttestationStatement> decode(AttestationResult attestation) throws Exception {
        return new AttestationObjectConverter<>(CBOR).decode(attestation.getAttestationObjectBytes());
    }

    /**
     * Raw authenticator data needs the extension, attested credential data and flags converters
     * wired together.
     */
    private static AuthenticatorData decodeAuthenticatorData(byte[] bytes) throws Exception {
        return new AuthenticatorDataConverter(new AuthenticatorExtensionConverter(CBOR),
                new AttestedCredentialDataConverter(CBOR), new AuthenticatorDataFlagsConverter()).decode(bytes);
    }

    /**
     * Fails unless the call throws AuthenticatorException carrying exactly this error code.
     */
    private static void assertError(AuthenticatorError error, Runnable call) {
        assertEquals(error, assertThrows(AuthenticatorException.class, call::run).getAuthenticatorError());
    }
}
