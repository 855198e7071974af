/*
 * Simulates an authenticator that produces anonymous Apple-style attestation. It hashes the
 * authenticator data followed by the client data hash with SHA-256 into a nonce. It then has the
 * root CA manager issue a certificate for the credential public key that carries the nonce in one
 * extension. The attestation statement holds only that certificate and no signature, so the
 * credential private key is never used. Registration and attestation during assertion share the
 * same statement builder and differ only in whether the authenticator data is kept in the
 * attestation object.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAnonymousAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.trust.CertificateHelper;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;

public class AppleAnonymousAuthenticator extends BaseAuthenticator<AppleAnonymousAttestationStatement> {

    /**
     * ANONYMIZATION_CA is the only attestation type this authenticator reports.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Collections.singletonList(AttestationType.ANONYMIZATION_CA);

    public AppleAnonymousAuthenticator(
            String aaguid,
            KeyPairGenerator keyPairGenerator,
            AuthenticatorFeatures features,
            CredentialManager credentialManager) {
        super(AttestationFormatIdentifier.APPLE, aaguid, keyPairGenerator, features, credentialManager);
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes() {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<AppleAnonymousAttestationStatement> getAttestation(
            byte[] clientDataHash,
            KeyPair credentialKeyPair,
            AuthenticatorData authenticatorData) {

        AppleAnonymousAttestationStatement attestationStatement = generateAttestationStatement(
                clientDataHash, credentialKeyPair, authenticatorData);

        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, authenticatorData);
    }

    @Override
    protected AttestationObject<AppleAnonymousAttestationStatement> getAttestationInAssertion(
            byte[] clientDataHash,
            KeyPair credentialKeyPair,
            AuthenticatorData authenticatorData) {

        AppleAnonymousAttestationStatement attestationStatement = generateAttestationStatement(
                clientDataHash, credentialKeyPair, authenticatorData);

        // The statement is identical to the registration case, but null replaces the authenticator
        // data in the attestation object.
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, null);
    }

    @SneakyThrows
    public X509Certificate generateCredCertificate(byte[] nonce, PublicKey credentialPublicKey) {

        X500Name subject = new X500Name("C=KR, O=Example Org, OU=Fake Apple, CN=Virtual Apple Anonymous Authenticator");

        Extension anonymousAttestationExtension = createAnonymousAttestationExtension(nonce);

        List<Extension> extensions = Collections.singletonList(anonymousAttestationExtension);

        // The certificate carries the nonce extension as its only extension.
        return getRootCAManager().requestAttestationCertificateIssuance(subject, credentialPublicKey, extensions);
    }

    private AppleAnonymousAttestationStatement generateAttestationStatement(
            byte[] clientDataHash,
            KeyPair credentialKeyPair,
            AuthenticatorData authenticatorData) {

        // Order matters: the authenticator data bytes come first and the client data hash follows,
        // and any other order gives a different nonce.
        byte[] nonceToHash = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required JCA algorithm, so this path is reached only on a broken
            // provider setup.
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "No such digest algorithm", e);
        }

        // The nonce is always 32 bytes, whatever the lengths of its inputs.
        byte[] nonce = messageDigest.digest(nonceToHash);

        X509Certificate credCert = generateCredCertificate(nonce, credentialKeyPair.getPublic());

        List<Certificate> x5c = Collections.singletonList(credCert);

        // Only the DER-encoded single-certificate chain is stored; there is no algorithm
        // identifier or signature, unlike the Android Key statement.
        return new AppleAnonymousAttestationStatement(CertificateHelper.toDEREncodedCertificates(x5c));
    }

    /**
     * Encodes SEQUENCE { [1] OCTET STRING nonce } with explicit tagging, then wraps the DER bytes
     * in another octet string as the extension value.
     */
    private Extension createAnonymousAttestationExtension(byte[] nonce) throws IOException {
        ASN1OctetString nonceOctetString = new DEROctetString(nonce);
        DERTaggedObject derTaggedObject = new DERTaggedObject(1, nonceOctetString);
        DERSequence sequence = new DERSequence(derTaggedObject);
        ASN1OctetString encodedOctetString = new DEROctetString(sequence.getEncoded());
        // The extension is marked non-critical.
        return new Extension(new ASN1ObjectIdentifier("1.2.840.113635.100.8.2"), false, encodedOctetString);
    }
}
