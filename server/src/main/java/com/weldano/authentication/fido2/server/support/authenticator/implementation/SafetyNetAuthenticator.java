/*
 * Emulates an Android SafetyNet authenticator whose attestation statement carries a JWS signed
 * with the authenticator's attestation key. The constructor gets a certificate for the attestation
 * public key from the root CA manager and keeps it as a one-entry x5c chain. Registration
 * (getAttestation) and assertion (getAttestationInAssertion) both call
 * generateAttestationStatement. That method hashes authenticator data plus the client data hash
 * into a nonce, fills a payload and signs it with the chain in the header. Device integrity flags,
 * replaceable through the setter, are copied into each new payload.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.crypto.jws.JWSSigner;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEHeader;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidSafetyNetAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.safetynet.AttestationPayload;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;
import lombok.SneakyThrows;

import org.bouncycastle.asn1.x500.X500Name;

public class SafetyNetAuthenticator extends BaseAuthenticator<AndroidSafetyNetAttestationStatement> {
    /**
     * Sent as the version field of every statement built here.
     */
    private static final String GOOGLE_PLAY_SERVICE_VERSION = "13000000";
    /**
     * Only BASIC is advertised, and singletonList makes the returned list immutable.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES =
            Collections.singletonList(AttestationType.BASIC);

    /**
     * Chain placed in each JWS header; it is filled once in the constructor with a single
     * certificate, so every statement from this instance carries the same chain.
     */
    private final List<Certificate> x5c;
    /**
     * Both flags default to true; a new value only affects statements generated after it is set,
     * because getSafetyNetData reads the field on every call.
     */
    @Setter
    private DeviceIntegrity deviceIntegrity = new DeviceIntegrity(true, true);

    public SafetyNetAuthenticator(String aaguid, KeyPairGenerator keyPairGenerator,
                                  AuthenticatorFeatures features, CredentialManager credentialManager) {
        super(AttestationFormatIdentifier.ANDROID_SAFETYNET, aaguid, keyPairGenerator, features, credentialManager);

        // The certificate certifies the public half of getAttestationKeyPair, and generateJWS
        // signs with that pair's private half, so both calls must return the same pair for the
        // signature to verify against the chain.
        X509Certificate attestationCertificate = getAttestationCertificate();
        this.x5c = new ArrayList<>();
        this.x5c.add(attestationCertificate);
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes() {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<AndroidSafetyNetAttestationStatement> getAttestation(byte[] clientDataHash,
                                                                                  KeyPair credentialKeyPair,
                                                                                  AuthenticatorData authenticatorData) {
        AndroidSafetyNetAttestationStatement attestationStatement =
                generateAttestationStatement(clientDataHash, authenticatorData);

        // The registration variant embeds authenticatorData in the attestation object.
        return new AttestationObject<>(getAttestationFormatIdentifier(),
                attestationStatement, authenticatorData);
    }

    @Override
    protected AttestationObject<AndroidSafetyNetAttestationStatement> getAttestationInAssertion(
            byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData) {
        AndroidSafetyNetAttestationStatement attestationStatement =
                generateAttestationStatement(clientDataHash, authenticatorData);

        // The assertion variant passes null for authenticator data, yet the nonce inside the
        // statement was still computed over it.
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, null);
    }

    //=================================================================================================================
    // Attestation 구현
    //=================================================================================================================
    @SneakyThrows
    public X509Certificate getAttestationCertificate() {
        X500Name subject = new X500Name("C=KR, O=Example Org, OU=Fake SafetyNet attestation, CN=attest.android.com");
        // @SneakyThrows lets checked exceptions from issuance escape unchecked, so they surface
        // from the constructor.
        return getRootCAManager()
                .requestAttestationCertificateIssuance(subject, getAttestationKeyPair().getPublic(), null);
    }

    // The nonce is the Base64 SHA-256 of authenticatorData || clientDataHash
    private AndroidSafetyNetAttestationStatement generateAttestationStatement(byte[] clientDataHash,
                                                                              AuthenticatorData authenticatorData) {
        // Authenticator data comes first, then the client data hash; a verifier concatenating in
        // the other order gets a different digest. Example: 37 bytes of authenticator data plus a
        // 32-byte hash gives 69 bytes, hashed to 32 bytes, which Base64 encodes as 44 characters.
        byte[] nonceToHash = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped so callers only deal with AuthenticatorException.
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM,
                    "No such message digest algorithm", e);
        }
        byte[] nonceHash = digest.digest(nonceToHash);
        String nonce = Base64.getEncoder().encodeToString(nonceHash);

        AttestationPayload payload = getSafetyNetData(nonce);
        String jws = generateJWS(payload);
        // The statement's response is the compact JWS string encoded as UTF-8 bytes.
        byte[] response = jws.getBytes(StandardCharsets.UTF_8);

        return new AndroidSafetyNetAttestationStatement(GOOGLE_PLAY_SERVICE_VERSION, response);
    }

    private AttestationPayload getSafetyNetData(String nonce) {
        // The timestamp is taken at generation time, the package name and digests are fixed, and
        // the integrity flags come from the current deviceIntegrity.
        return AttestationPayload.builder()
                .nonce(nonce)
                .timestampMs(System.currentTimeMillis())
                .apkPackageName("com.google.android.gms")
                .apkCertificateDigestSha256(new String[] {"8P1sW0EPJcslw7UzRsiXL64w+O50Ed+RBICtay1g24M="})
                .apkDigestSha256("eQc+vzUcdx0FVNLvXHuGpD0+R807sUEvp+JeleYZsiA=")
                .ctsProfileMatch(deviceIntegrity.isCtsProfileMatch())
                .basicIntegrity(deviceIntegrity.isBasicIntegrity())
                .build();
    }

    private String generateJWS(AttestationPayload payload) {
        // The header algorithm is derived from the attestation signature algorithm, so it matches
        // the key that signs below.
        JOSEAlgorithmIdentifier alg = SignatureAlgorithmMapper
                .getJOSEAlgorithmIdentifier(getAttestationSignatureAlgorithm());
        List<String> x5c = getX5c(this.x5c);

        JOSEHeader header = new JOSEHeader(alg, x5c);
        PrivateKey privateKey = getAttestationKeyPair().getPrivate();

        return JWSSigner.sign(header, payload, privateKey);
    }

    @SneakyThrows
    private List<String> getX5c(List<Certificate> certificates) {
        // Each certificate is DER encoded and written with the standard (not URL-safe) Base64
        // alphabet, keeping list order.
        List<String> x5c = new ArrayList<>();
        for (Certificate certificate : certificates) {
            x5c.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
        }

        return x5c;
    }

    /**
     * The generated constructor takes ctsProfileMatch then basicIntegrity, in field declaration
     * order.
     */
    @Data
    @AllArgsConstructor
    public static class DeviceIntegrity {
        private boolean ctsProfileMatch;
        private boolean basicIntegrity;
    }
}
