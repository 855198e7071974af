/*
 * Produces packed-format attestation by signing the authenticator data followed by the client data
 * hash. Self attestation signs with the credential's own private key; basic attestation signs with
 * a separate attestation key. The constructor reads the attestation type once, after the base
 * constructor has run. For basic attestation it obtains from the root CA manager a single
 * certificate that carries the AAGUID in an extension, and that certificate becomes x5c.
 * Registration and assertion paths both call generateAttestationStatement and differ only in
 * whether authenticator data is attached to the returned object.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.crypto.signature.BaseSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.trust.CertificateHelper;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;

/**
 * {@code PackedAuthenticator} is a virtual authenticator that generates attestation statement in the packed format.
 *
 * @see BaseAuthenticator
 * @see PackedAttestationStatement
 */
public class PackedAuthenticator extends BaseAuthenticator<PackedAttestationStatement>
{
    /**
     * Both basic and self attestation are advertised; which one is used comes from the first entry
     * of the base class's attestation types.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Arrays.asList(AttestationType.BASIC, AttestationType.SELF);

    /**
     * Certificate chain for the statement: null in self attestation, otherwise a one-element list
     * with the attestation certificate.
     */
    private final List<Certificate> x5c;

    public PackedAuthenticator(String aaguid,
                               KeyPairGenerator keyPairGenerator,
                               AuthenticatorFeatures features,
                               CredentialManager credentialManager)
    {
        super(AttestationFormatIdentifier.PACKED, aaguid, keyPairGenerator, features, credentialManager);

        // Decided once here, so the base class's attestation types must already be set by the
        // super constructor; no certificate is requested for self attestation.
        if(getAttestationType() == AttestationType.SELF)
        {
            x5c = null;
        }
        else
        {
            X509Certificate attestationCertificate = getAttestationCertificate();
            x5c = new ArrayList<>();
            x5c.add(attestationCertificate);
        }
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes()
    {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<PackedAttestationStatement> getAttestation(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        PackedAttestationStatement attestationStatement = generateAttestationStatement(clientDataHash, credentialKeyPair, authenticatorData);
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, authenticatorData);
    }

    @Override
    protected AttestationObject<PackedAttestationStatement> getAttestationInAssertion(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        PackedAttestationStatement attestationStatement = generateAttestationStatement(clientDataHash, credentialKeyPair, authenticatorData);
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, null);
    }

    /**
     * Lombok rethrows checked exceptions from DER encoding or issuance without wrapping or
     * declaring them.
     */
    @SneakyThrows
    public X509Certificate getAttestationCertificate()
    {
        X500Name subject = new X500Name("C=KR, O=Example Corp, OU=Authenticator Attestation, CN=Virtual Packed Authenticator");

        // The AAGUID string from the base class is turned back into its raw UUID bytes, 16 bytes
        // for a standard UUID.
        byte[] aaguid = UUIDUtil.convertUUIDStringToBytes(getAaguid());

        ASN1OctetString octetString = new DEROctetString(aaguid);
        // The AAGUID is wrapped in an OCTET STRING twice: for 16 bytes the inner DER encoding is
        // 18 bytes (tag 0x04, length 0x10, then the AAGUID), and that encoding becomes the content
        // of the outer OCTET STRING used as the extension value.
        byte[] wrappedAAGUIDBytes = octetString.getEncoded();

        ASN1OctetString aaguidOctetString = new DEROctetString(wrappedAAGUIDBytes);

        // FIDO AAGUID certificate extension
        Extension aaguidExtension = new Extension(new ASN1ObjectIdentifier("1.3.6.1.4.1.45724.1.1.4"), false, aaguidOctetString);
        // The extension is marked non-critical and is the only extension passed to issuance.
        List<Extension> extensions = Collections.singletonList(aaguidExtension);

        // The issued certificate is for the attestation public key, not the credential key.
        return getRootCAManager().requestAttestationCertificateIssuance(subject, getAttestationKeyPair().getPublic(), extensions);
    }

    private PackedAttestationStatement generateAttestationStatement(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        // The signed message is the authenticator data bytes followed directly by clientDataHash,
        // with no separator.
        byte[] toBeSignedMessage = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);

        PrivateKey signingKey;
        BaseSignatureAlgorithm signatureAlgorithm;

        // Self attestation signs with the credential private key and the credential algorithm;
        // basic attestation uses the attestation key and its own algorithm, so the algorithm
        // recorded in the statement follows whichever key signed.
        if(getAttestationType() == AttestationType.SELF)
        {
            signingKey = credentialKeyPair.getPrivate();
            signatureAlgorithm = getSignatureAlgorithm();
        }
        else
        {
            signingKey = getAttestationKeyPair().getPrivate();
            signatureAlgorithm = getAttestationSignatureAlgorithm();
        }

        byte[] signature;
        try
        {
            signature = SignatureUtil.sign(signingKey, toBeSignedMessage, signatureAlgorithm);
        }
        catch(GeneralSecurityException e)
        {
            // Any signing failure, not only an unknown algorithm, is reported as
            // UNSUPPORTED_ALGORITHM, with the cause kept.
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Signature generation failed", e);
        }

        // The statement's algorithm is the COSE identifier of the algorithm actually used for
        // signing, and x5c is passed as it is, including null in self attestation.
        return new PackedAttestationStatement(
                SignatureAlgorithmMapper.getCOSEAlgorithmIdentifier(signatureAlgorithm), signature,
                CertificateHelper.toDEREncodedCertificates(x5c));
    }

    private AttestationType getAttestationType()
    {
        // Takes the first element of the base class's attestation types; an empty collection makes
        // iterator().next() throw NoSuchElementException.
        return getAttestationTypes().iterator().next();
    }
}
