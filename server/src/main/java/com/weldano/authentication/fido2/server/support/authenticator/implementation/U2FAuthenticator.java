/*
 * Supplies fido-u2f attestation to the base authenticator. It offers BASIC as its only attestation
 * type and issues one certificate for the base's attestation key at construction. It then signs
 * the U2F registration data layout with that key for both registrations and attested assertions. A
 * credential key other than P-256 is rejected with UNSUPPORTED_ALGORITHM when attestation is
 * produced, not at construction, so a non-P-256 generator still yields credentials without
 * attestation.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEEllipticCurve;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.ECCPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.FIDOU2FAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.trust.CertificateHelper;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * {@code U2FAuthenticator} is a virtual authenticator that generates attestation statement in the fido-u2f format
 * (WebAuthn §8.6). U2F devices have no AAGUID, so the base gives the attested credential data the zero AAGUID, and only
 * P-256 credential keys can be attested.
 *
 * @see BaseAuthenticator
 * @see FIDOU2FAttestationStatement
 */
public class U2FAuthenticator extends BaseAuthenticator<FIDOU2FAttestationStatement>
{
    /**
     * Static, so it is available when the base constructor calls getSupportedAttestationTypes; it
     * also becomes attestationTypes when the features give none.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Collections.singletonList(AttestationType.BASIC);

    /**
     * The attestation certificate, issued once for the P-256 attestation key.
     */
    private final List<Certificate> x5c;

    public U2FAuthenticator(KeyPairGenerator keyPairGenerator, AuthenticatorFeatures features, CredentialManager credentialManager)
    {
        // A null AAGUID makes the base use the zero AAGUID.
        super(AttestationFormatIdentifier.FIDO_U2F, null, keyPairGenerator, features, credentialManager);
        // Runs after super returns, when the base's attestation key pair already exists; the base
        // constructor never reads x5c.
        x5c = Collections.singletonList(issueAttestationCertificate());
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes()
    {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<FIDOU2FAttestationStatement> getAttestation(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        // For registration the attestation object carries the authenticator data.
        return new AttestationObject<>(getAttestationFormatIdentifier(), generateAttestationStatement(clientDataHash, credentialKeyPair, authenticatorData), authenticatorData);
    }

    @Override
    protected AttestationObject<FIDOU2FAttestationStatement> getAttestationInAssertion(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        // For assertions the statement is the same, but the authenticator data is null because the
        // base returns it separately.
        return new AttestationObject<>(getAttestationFormatIdentifier(), generateAttestationStatement(clientDataHash, credentialKeyPair, authenticatorData), null);
    }

    @SneakyThrows
    private Certificate issueAttestationCertificate()
    {
        // Subject name of the issued attestation certificate.
        X500Name subject = new X500Name("C=KR, O=Example Org, OU=Authenticator Attestation, CN=Virtual U2F Authenticator");
        // RootCAManager issues the certificate for the attestation public key; SneakyThrows lets
        // its checked exceptions propagate unwrapped.
        return getRootCAManager().requestAttestationCertificateIssuance(subject, getAttestationKeyPair().getPublic(), null);
    }

    /**
     * Signs 0x00 || rpIdHash || clientDataHash || credentialId || publicKeyU2F with the attestation key, where
     * publicKeyU2F is the uncompressed P-256 point 0x04 || x || y.
     */
    private FIDOU2FAttestationStatement generateAttestationStatement(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        AttestedCredentialData attestedCredentialData = authenticatorData.getAttestedCredentialData();
        COSEPublicKey credentialPublicKey = attestedCredentialData.getCredentialPublicKey();
        // Reads the COSE key the base put into the attested credential data, so the data must
        // carry one; a non-ECC key or another curve fails here before any signing.
        if(!(credentialPublicKey instanceof ECCPublicKey) || ((ECCPublicKey) credentialPublicKey).getCurve() != COSEEllipticCurve.P256)
        {
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "fido-u2f needs a P-256 credential key");
        }
        // new byte[1] is the single zero byte that leads the layout; with 32-byte hashes and the
        // base's 32-byte credential IDs, the data is 1+32+32+32+65 = 162 bytes.
        byte[] verificationData = BytesUtil.concat(new byte[1], authenticatorData.getRpIdHash(), clientDataHash,
                Base64.getUrlDecoder().decode(attestedCredentialData.getCredentialId()),
                ECKeyUtil.toX962UncompressedFormat((ECPublicKey) credentialKeyPair.getPublic()));

        byte[] signature;
        try
        {
            // Signed with the attestation private key, not the credential key, using ES256 unless
            // getAttestationSignatureAlgorithm is overridden.
            signature = SignatureUtil.sign(getAttestationKeyPair().getPrivate(), verificationData, getAttestationSignatureAlgorithm());
        }
        catch(GeneralSecurityException e)
        {
            // Signing failures surface as UNSUPPORTED_ALGORITHM, like the base's own sign method.
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Signature generation failed", e);
        }

        // The argument order is (x5c, sig), unlike packed and android-key.
        return new FIDOU2FAttestationStatement(CertificateHelper.toDEREncodedCertificates(x5c), signature);
    }
}
