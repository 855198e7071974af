/*
 * Simulates an authenticator that produces Android Key attestation. For each credential it has the
 * root CA manager issue a certificate for the credential public key, carrying a key-description
 * extension that embeds the client data hash as the challenge. It then signs the authenticator
 * data followed by the client data hash with the credential's private key. Registration and
 * attestation during assertion share generateAttestationStatement and differ only in whether the
 * returned object carries the authenticator data. The extension is built from the mutable
 * deviceProperties field, which is read each time, so a value set through the setter affects only
 * later certificates.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.crypto.signature.BaseSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidKeyAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.android.KeyAttestationConstants;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.android.KeyOrigin;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.android.KeyPurpose;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.trust.CertificateHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequenceGenerator;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;

public class AndroidKeyAuthenticator extends BaseAuthenticator<AndroidKeyAttestationStatement> {

    private static final String OID_ANDROID_KEY_ATTESTATION = "1.3.6.1.4.1.11129.2.1.17";
    /**
     * BASIC is the only attestation type this authenticator reports.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Collections.singletonList(AttestationType.BASIC);

    @Getter
    @Setter
    private DeviceProperties deviceProperties;

    public AndroidKeyAuthenticator(
            String aaguid,
            KeyPairGenerator keyPairGenerator,
            AuthenticatorFeatures features,
            CredentialManager credentialManager) {
        super(AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION, aaguid, keyPairGenerator, features, credentialManager);

        // Defaults report attestation version 200, a trusted-environment level for both
        // attestation and KeyMint, a generated key usable for SIGN and DECRYPT, and no
        // all-applications access.
        deviceProperties = new DeviceProperties(
            200,
            SecurityLevel.TRUSTED_ENVIRONMENT,
            SecurityLevel.TRUSTED_ENVIRONMENT,
            new KeyOptions(
                false,
                KeyOrigin.GENERATED,
                Arrays.asList(KeyPurpose.SIGN, KeyPurpose.DECRYPT)
            )
        );
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes() {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<AndroidKeyAttestationStatement> getAttestation(
            byte[] clientDataHash,
            KeyPair credentialKeyPair,
            AuthenticatorData authenticatorData) {

        AndroidKeyAttestationStatement attestationStatement = generateAttestationStatement(
                clientDataHash, credentialKeyPair, authenticatorData);

        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, authenticatorData);
    }

    @Override
    protected AttestationObject<AndroidKeyAttestationStatement> getAttestationInAssertion(
            byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData) {

        AndroidKeyAttestationStatement attestationStatement = generateAttestationStatement(
                clientDataHash, credentialKeyPair, authenticatorData);

        // Same statement as getAttestation, but the attestation object is built with null in place
        // of the authenticator data.
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, null);
    }

    @SneakyThrows
    public X509Certificate generateCredCertificate(PublicKey credentialPublicKey, byte[] challenge) {

        X500Name subject = new X500Name("C=KR, O=Example Org, OU=Fake Google, CN=Virtual Android Key Attestation Authenticator");

        Extension androidKeyAttestationCertificateExtension = createExtension(challenge);

        List<Extension> extensions = Collections.singletonList(androidKeyAttestationCertificateExtension);

        // The issued certificate holds exactly one extension, the key description, and binds it to
        // the credential public key.
        return this.getRootCAManager().requestAttestationCertificateIssuance(
                subject, credentialPublicKey, extensions);
    }

    private AndroidKeyAttestationStatement generateAttestationStatement(
            byte[] clientDataHash,
            KeyPair credentialKeyPair,
            AuthenticatorData authenticatorData) {

        // The client data hash is passed as the challenge, so the certificate ties the key to this
        // registration's client data.
        X509Certificate attestationCertificate = generateCredCertificate(
                credentialKeyPair.getPublic(), clientDataHash);

        List<Certificate> x5c = Collections.singletonList(attestationCertificate);

        // The signed message is the authenticator data bytes immediately followed by the client
        // data hash, in that order.
        byte[] toBeSignedMessage = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);
        BaseSignatureAlgorithm signatureAlgorithm = getSignatureAlgorithm();

        byte[] signature;
        try {
            signature = SignatureUtil.sign(credentialKeyPair.getPrivate(), toBeSignedMessage, signatureAlgorithm);
        } catch (GeneralSecurityException e) {
            // Any signing failure, including a bad key or provider problem, is reported under
            // UNSUPPORTED_ALGORITHM.
            throw new AuthenticatorException(
                    AuthenticatorError.UNSUPPORTED_ALGORITHM,
                    "Signature generation failed", e);
        }

        // The algorithm is recorded as its COSE identifier, and x5c holds a single DER certificate
        // with no intermediates.
        return new AndroidKeyAttestationStatement(
                SignatureAlgorithmMapper.getCOSEAlgorithmIdentifier(signatureAlgorithm),
                signature,
                CertificateHelper.toDEREncodedCertificates(x5c));
    }

    // Builds the DER-encoded key description carried in the attestation certificate extension
    private Extension createExtension(byte[] challenge) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Fields are written in a fixed order: attestation version, attestation security level,
        // the constant 200, KeyMint security level, challenge, an empty octet string, then the two
        // authorization lists.
        DERSequenceGenerator keyDescriptionSequenceGenerator = new DERSequenceGenerator(outputStream);

        keyDescriptionSequenceGenerator.addObject(new ASN1Integer(deviceProperties.getAttestationVersion()));
        keyDescriptionSequenceGenerator.addObject(new ASN1Enumerated(deviceProperties.getAttestationSecurityLevel().getValue()));
        keyDescriptionSequenceGenerator.addObject(new ASN1Integer(200L));
        keyDescriptionSequenceGenerator.addObject(new ASN1Enumerated(deviceProperties.getKeyMintSecurityLevel().getValue()));
        keyDescriptionSequenceGenerator.addObject(new DEROctetString(challenge));
        keyDescriptionSequenceGenerator.addObject(new DEROctetString(new byte[0]));

        // Each nested generator writes straight into the parent's raw stream, so it must be closed
        // before the next one is opened or its bytes would interleave; the software-enforced list
        // always comes before the TEE-enforced one.
        DERSequenceGenerator softwareEnforcedAuthorizationListSequenceGen = generateAuthorizationSequence(keyDescriptionSequenceGenerator, false);
        softwareEnforcedAuthorizationListSequenceGen.close();

        DERSequenceGenerator teeEnforcedAuthorizationListSequenceGen = generateAuthorizationSequence(keyDescriptionSequenceGenerator, true);
        teeEnforcedAuthorizationListSequenceGen.close();

        // Closing the outer generator completes the sequence; reading outputStream before this
        // would yield a truncated encoding.
        keyDescriptionSequenceGenerator.close();

        byte[] keyDescription = outputStream.toByteArray();

        ASN1OctetString encodedOctetString = new DEROctetString(keyDescription);

        // The key description is wrapped in an octet string and marked non-critical.
        return new Extension(new ASN1ObjectIdentifier(OID_ANDROID_KEY_ATTESTATION), false, encodedOctetString);
    }

    /**
     * Returns a generator that the caller must close. Purpose and origin go into exactly one of
     * the two lists: the TEE list when the attestation level is trusted or StrongBox, otherwise
     * the software list. With the defaults, the software list stays empty and the TEE list holds
     * purposes {SIGN, DECRYPT} and origin GENERATED.
     */
    private DERSequenceGenerator generateAuthorizationSequence(
            DERSequenceGenerator sequenceGenerator,
            boolean isTeeEnforcedAuthorizationList) throws IOException {
        DERSequenceGenerator authorizationListSequenceGen = new DERSequenceGenerator(sequenceGenerator.getRawOutputStream());

        if (isTrustedEnvironment() == isTeeEnforcedAuthorizationList) {
            List<KeyPurpose> keyPurposes = deviceProperties.getKeyOptions().getPurposes();
            // Each purpose is written as its integer value inside a DER set, which sorts the
            // members by encoding rather than keeping list order.
            ASN1Encodable[] encodableKeyPurposes = keyPurposes.stream().map(e -> new ASN1Integer(e.getValue())).toArray(ASN1Encodable[]::new);
            authorizationListSequenceGen.addObject(new DERTaggedObject(true, KeyAttestationConstants.KM_TAG_PURPOSE, new DERSet(encodableKeyPurposes)));
        }

        // Unlike purpose and origin, all-applications is written into both lists whenever it is
        // enabled.
        if (deviceProperties.getKeyOptions().isCanAccessKeysFromAllApps()) {
            authorizationListSequenceGen.addObject(new DERTaggedObject(true, KeyAttestationConstants.KM_TAG_ALL_APPLICATIONS, DERNull.INSTANCE));
        }

        if (isTrustedEnvironment() == isTeeEnforcedAuthorizationList) {
            authorizationListSequenceGen.addObject(new DERTaggedObject(true, KeyAttestationConstants.KM_TAG_ORIGIN, new ASN1Integer(deviceProperties.getKeyOptions().getOrigin().getValue())));
        }

        return authorizationListSequenceGen;
    }

    /**
     * Only the attestation security level decides placement; the KeyMint level has no effect here.
     */
    private boolean isTrustedEnvironment() {
        return SecurityLevel.TRUSTED_ENVIRONMENT == deviceProperties.getAttestationSecurityLevel() || SecurityLevel.STRONG_BOX == deviceProperties.getAttestationSecurityLevel();
    }

    @Data
    @AllArgsConstructor
    public static class DeviceProperties {
        /**
         * Written as the first integer of the key description.
         */
        private int attestationVersion;
        private SecurityLevel attestationSecurityLevel;
        private SecurityLevel keyMintSecurityLevel;
        private KeyOptions keyOptions;
    }

    @Data
    @AllArgsConstructor
    public static class KeyOptions {
        private boolean canAccessKeysFromAllApps;
        private KeyOrigin origin;
        private List<KeyPurpose> purposes;
    }

    public enum SecurityLevel {
        SOFTWARE(0),
        TRUSTED_ENVIRONMENT(1),
        STRONG_BOX(2);

        /**
         * Built once at class load; toMap would fail on duplicate values, which the three distinct
         * constants avoid.
         */
        private static final Map<Integer, SecurityLevel> MAP_BY_VALUE = Collections.unmodifiableMap(
                Stream.of(SecurityLevel.values())
                        .collect(Collectors.toMap(SecurityLevel::getValue, Function.identity()))
        );

        /**
         * Maps an encoded level back to its constant, for example find(2) returns STRONG_BOX,
         * while an unknown value such as 3 throws NoSuchElementException.
         */
        public static SecurityLevel find(final int value) {
            return Optional.ofNullable(MAP_BY_VALUE.get(value))
                    .orElseThrow(NoSuchElementException::new);
        }

        @Getter
        private final int value;

        SecurityLevel(final int value) {
            this.value = value;
        }
    }
}
