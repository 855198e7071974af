/*
 * Emulates an app-attest device: it creates keys in the shared SecureEnclave, then builds signed
 * attestation objects and assertion objects for them. attestKey encodes authenticator data with
 * the attested credential, hashes it with the client data hash into a nonce, and embeds that nonce
 * in a credential certificate issued by RootCAManager. generateAssertion signs the same kind of
 * nonce with the stored private key and raises the key's sign count. Every hash goes through one
 * static SHA-256 digest, which is locked per use. Subclasses supply only the AAGUID.
 */
package com.weldano.authentication.fido2.server.support.appattest.implementation;

import com.weldano.authentication.fido2.server.core.crypto.encoder.CertificateEncoder;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.BaseSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.ECSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAppAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HexUtil;
import com.weldano.authentication.fido2.server.support.appattest.DCAppAttestService;
import com.weldano.authentication.fido2.server.support.appattest.SecureEnclave;
import com.weldano.authentication.fido2.server.support.appattest.exception.DCAppAttestServiceException;
import com.weldano.authentication.fido2.server.support.appattest.exception.DCError;
import com.weldano.authentication.fido2.server.support.appattest.model.AppAttestAssertionResult;
import com.weldano.authentication.fido2.server.support.appattest.model.AppAttestAttestationResult;
import com.weldano.authentication.fido2.server.support.appattest.model.DCAssertionObjectEncoder;
import com.weldano.authentication.fido2.server.support.appattest.model.SecureEnclavePublicKeyCredentialSource;
import com.weldano.authentication.fido2.server.support.appattest.receipt.AppAttestReceiptService;
import com.weldano.authentication.fido2.server.support.authenticator.encoder.AuthenticatorResponseEncoder;
import com.weldano.authentication.fido2.server.support.authenticator.trust.CertificateHelper;
import com.weldano.authentication.fido2.server.support.authenticator.trust.RootCAManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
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

/**
 * T only types the authenticator response encoder.
 */
public abstract class BaseDCAppAttestService<T extends AttestationStatement> implements DCAppAttestService {

    private static final AttestationFormatIdentifier FORMAT = AttestationFormatIdentifier.APPLE_APP_ATTEST;
    private static final BaseSignatureAlgorithm SIGNATURE_ALGORITHM = ECSignatureAlgorithm.ECDSAAlgorithm.ES256;
    /**
     * Shared by all instances and threads, so each use is wrapped in synchronized.
     */
    private static final MessageDigest messageDigest;

    static {
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final AuthenticatorResponseEncoder<T> authenticatorResponseEncoder = new AuthenticatorResponseEncoder<>();
    private final DCAssertionObjectEncoder dcAssertionObjectEncoder = new DCAssertionObjectEncoder();

    /**
     * These are singletons, so keys created through one service instance can be found through any
     * other.
     */
    private final SecureEnclave secureEnclave = SecureEnclave.getInstance();
    private final RootCAManager rootCAManager = RootCAManager.getInstance();
    private final AppAttestReceiptService appAttestReceiptService = AppAttestReceiptService.getInstance();

    /**
     * Feeds the rpIdHash (SHA-256 of its bytes), key ownership at generation, the ownership check
     * in generateAssertion, and the receipt.
     */
    private final String callingAppId;

    public BaseDCAppAttestService(String callingAppId) {
        this.callingAppId = callingAppId;
    }

    /**
     * Placed into the attested credential data built by attestKey.
     */
    protected abstract String getAaguid();

    /**
     * Creates a new key pair for the calling app and stores it so that it can later be attested and used for assertions.
     *
     * @return The key ID identifying the created key.
     */
    @Override
    public String generateKey() {
        // The key is recorded as owned by this service's calling app ID.
        return secureEnclave.generateKey(callingAppId);
    }

    /**
     * @param keyId The key ID returned from generateKey().
     *
     * @param clientDataHash The unique one-time challenge data hash use to validate this call.
     *                       Generally, this data should come from your validation server.
     *                       It must be at least 16 bytes in size.
     * @return  The attestation statement authenticating the identity of the client app to your validation server.
     */
    @Override
    public AppAttestAttestationResult attestKey(String keyId, byte[] clientDataHash) {
        // Validation runs before lookup, so malformed input reports INVALID_INPUT, not
        // INVALID_KEY.
        validateAppAttestInput(keyId, clientDataHash);

        SecureEnclavePublicKeyCredentialSource publicKeyCredentialSource = secureEnclave.find(keyId);

        if (publicKeyCredentialSource == null) {
            throw new DCAppAttestServiceException(DCError.INVALID_KEY, "Key not found with keyId: " + keyId);
        }

        KeyPair keyPair = publicKeyCredentialSource.getKeyPair();

        // The hex key ID is turned back into its raw 32 hash bytes, and those bytes are
        // base64url-encoded as the credential ID.
        String credentialId = Base64Encoder.urlEncode(HexUtil.toByteArray(keyId));
        AttestedCredentialData attestedCredentialData = constructAttestedCredentialData(credentialId, keyPair.getPublic());

        // Built without bytes first so the encoder can serialize it. The sign count here is the
        // literal 0, not the stored count.
        AuthenticatorData unencodedAuthenticatorData = AuthenticatorData.builder()
                .rpIdHash(deriveRpIdHash())
                .flags(authenticatorDataFlags())
                .attestedCredentialData(attestedCredentialData)
                .signCount(0L)
                .build();
        byte[] authenticatorDataBytes = authenticatorResponseEncoder.encode(unencodedAuthenticatorData);

        // Rebuilt with the same fields plus the encoded bytes, because the nonce in
        // generateAttestationStatement is hashed over getBytes().
        AuthenticatorData authenticatorData = AuthenticatorData.builder()
                .rpIdHash(unencodedAuthenticatorData.getRpIdHash())
                .flags(unencodedAuthenticatorData.getFlags())
                .signCount(unencodedAuthenticatorData.getSignCount())
                .attestedCredentialData(unencodedAuthenticatorData.getAttestedCredentialData())
                .bytes(authenticatorDataBytes)
                .build();

        AppleAppAttestationStatement attestationStatement = generateAttestationStatement(clientDataHash,
                keyPair, authenticatorData);

        AttestationObject<AppleAppAttestationStatement> attestationObject = new AttestationObject<>(FORMAT,
                attestationStatement, authenticatorData);

        // assemble
        byte[] attestationObjectBytes = authenticatorResponseEncoder.encode(attestationObject);

        // Stores the first certificate of x5c, the credential certificate, on the shared
        // credential source. This step runs only after the object has been fully encoded.
        try {
            publicKeyCredentialSource.setAttestationCertificate(CertificateEncoder.getCertificate(attestationStatement.getX5c().get(0)));
        } catch (CertificateException e) {
            // A certificate that cannot be decoded aborts the call, and the result is never
            // returned.
            throw new DCAppAttestServiceException(DCError.UNKNOWN_SYSTEM_FAILURE, "Attestation certificate is malformed", e);
        }

        // The caller receives both the object model and its encoded bytes.
        return new AppAttestAttestationResult(attestationObject, attestationObjectBytes);
    }

    /**
     * @param keyId The key ID returned from generateKey().
     *
     * @param clientDataHash The unique one-time challenge data hash use to validate this call.
     *                       Generally, this data should come from your validation server.
     *                       It must be at least 16 bytes in size.
     * @return The assertion data signed by the Secure Enclave, which the server can verify to determine whether to trust the client
     */
    @Override
    public AppAttestAssertionResult generateAssertion(String keyId, byte[] clientDataHash) {
        validateAppAttestInput(keyId, clientDataHash);

        SecureEnclavePublicKeyCredentialSource publicKeyCredentialSource = secureEnclave.find(keyId);

        if (publicKeyCredentialSource == null) {
            throw new DCAppAttestServiceException(DCError.INVALID_KEY, "Key not found with keyId: " + keyId);
        }

        // Only the app that generated the key may assert with it. Any other caller gets
        // INVALID_INPUT.
        if (!callingAppId.equals(publicKeyCredentialSource.getAppId())) {
            throw new DCAppAttestServiceException(DCError.INVALID_INPUT, "Key is not available to the calling app: " + callingAppId);
        }

        // The count is raised before it is read, so the authenticator data carries the new value.
        publicKeyCredentialSource.incrementSignCount();

        // Assertion authenticator data has no attested credential data, only rpIdHash, flags and
        // sign count.
        AuthenticatorData unencodedAuthenticatorData = AuthenticatorData.builder()
                .rpIdHash(deriveRpIdHash())
                .flags(authenticatorDataFlags())
                .signCount(publicKeyCredentialSource.getSignCount())
                .build();
        AuthenticatorData authenticatorData = AuthenticatorData.builder()
                .rpIdHash(unencodedAuthenticatorData.getRpIdHash())
                .flags(unencodedAuthenticatorData.getFlags())
                .signCount(unencodedAuthenticatorData.getSignCount())
                .bytes(authenticatorResponseEncoder.encode(unencodedAuthenticatorData))
                .build();

        // nonce = SHA-256(authenticatorData bytes ‖ clientDataHash). For example, a 16-byte
        // clientDataHash is appended after the encoded data, and the result is always 32 bytes.
        byte[] nonceToHash = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);
        byte[] nonce;
        synchronized (messageDigest) {
            nonce = messageDigest.digest(nonceToHash);
        }

        byte[] signature;
        try {
            // Signs the nonce with the credential's private key under ES256.
            signature = SignatureUtil.sign(publicKeyCredentialSource.getKeyPair().getPrivate(), nonce, SIGNATURE_ALGORITHM);
        } catch (GeneralSecurityException e) {
            // Signing failures are reported as UNKNOWN_SYSTEM_FAILURE, and the raised sign count
            // stays in place.
            throw new DCAppAttestServiceException(DCError.UNKNOWN_SYSTEM_FAILURE, "Signature generation failed", e);
        }

        DCAssertionObject dcAssertionObject = new DCAssertionObject(signature, authenticatorData);
        byte[] assertionObjectBytes = dcAssertionObjectEncoder.encode(dcAssertionObject);

        return new AppAttestAssertionResult(dcAssertionObject, assertionObjectBytes);
    }

    /**
     * SneakyThrows lets the IOException from building the extension, and any checked exception
     * from issuance, escape undeclared.
     */
    @SneakyThrows
    public X509Certificate generateCredCertificate(byte[] nonce, PublicKey credentialPublicKey, String keyId) {
        // generate credCert
        String subjectValue = String.format("ST=California, O=Apple Inc., OU=AAA Certification, CN=%s", keyId);
        // The key ID becomes the certificate's CN, so each credential certificate names its own
        // key.
        X500Name subject = new X500Name(subjectValue);

        Extension anonymousAttestationExtension = createAnonymousAttestationExtension(nonce);

        List<Extension> extensions = Collections.singletonList(anonymousAttestationExtension);

        // The issued certificate certifies the credential public key and carries the nonce
        // extension.
        return rootCAManager.requestAttestationCertificateIssuance(subject, credentialPublicKey, extensions);
    }

    /**
     * keyId must be non-empty and clientDataHash at least 16 bytes. For example, 15 bytes is
     * rejected and 16 is accepted. A bad keyId is reported before a bad hash.
     */
    private void validateAppAttestInput(String keyId, byte[] clientDataHash) {
        if (keyId == null || keyId.isEmpty()) {
            throw new DCAppAttestServiceException(DCError.INVALID_INPUT, "Key Id cannot be null or empty");
        } else if (clientDataHash == null || clientDataHash.length < 16) {
            throw new DCAppAttestServiceException(DCError.INVALID_INPUT, "Client Data Hash cannot be null and should be at least 16 bytes");
        }
    }

    /**
     * nonce = SHA256(concat(authenticatorData, clientDataHash))
     */
    private AppleAppAttestationStatement generateAttestationStatement(
            byte[] clientDataHash,
            KeyPair credentialKeyPair,
            AuthenticatorData authenticatorData) {

        // Uses the same nonce formula as generateAssertion, over the attestation authenticator
        // data that includes the credential.
        byte[] nonceToHash = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);
        byte[] nonce;
        synchronized (messageDigest) {
            nonce = messageDigest.digest(nonceToHash);
        }

        // Derived the same way as SecureEnclave.generateKeyId, so it equals the keyId given to
        // attestKey.
        String keyId = generateKeyId((ECPublicKey) credentialKeyPair.getPublic());
        X509Certificate credCert = generateCredCertificate(nonce, credentialKeyPair.getPublic(), keyId);

        // The chain holds only the credential certificate.
        final List<Certificate> x5c = Collections.singletonList(credCert);

        // generate receipt
        byte[] receipt = appAttestReceiptService.generateAttestReceipt(callingAppId, clientDataHash, credentialKeyPair, x5c);

        // Certificates are stored DER-encoded, which is why attestKey decodes element 0 back into a Certificate.
        return new AppleAppAttestationStatement(CertificateHelper.toDEREncodedCertificates(x5c), receipt);
    }

    /**
     * Builds the extension value SEQUENCE { [1] OCTET STRING nonce }, DER-encodes it, and wraps it
     * in an outer octet string as the X.509 extension value requires.
     */
    private Extension createAnonymousAttestationExtension(byte[] nonce) throws IOException {
        ASN1OctetString nonceOctetString = new DEROctetString(nonce);
        // Bouncy Castle tags this explicitly by default, so the nonce octet string keeps its own
        // tag inside context tag 1.
        DERTaggedObject derTaggedObject = new DERTaggedObject(1, nonceOctetString);
        DERSequence sequence = new DERSequence(derTaggedObject);

        ASN1OctetString encodedOctetString = new DEROctetString(sequence.getEncoded());

        // Marked non-critical (false), so verifiers that do not recognize this OID can still
        // process the certificate.
        return new Extension(new ASN1ObjectIdentifier("1.2.840.113635.100.8.2"), false, encodedOctetString);
    }

    /**
     * Hex SHA-256 of the uncompressed public key, matching SecureEnclave's derivation.
     */
    private String generateKeyId(ECPublicKey publicKey) {
        byte[] raw = ECKeyUtil.toX962UncompressedFormat(publicKey);
        byte[] hash;
        synchronized (messageDigest) {
            hash = messageDigest.digest(raw);
        }
        return HexUtil.toHexString(hash);
    }

    private AuthenticatorDataFlags authenticatorDataFlags() {
        // Attestation and assertion use identical flags, with only the fifth constructor argument
        // set.
        return new AuthenticatorDataFlags(false, false, false, false, true, false);
    }

    /**
     * String.getBytes() with no argument uses the platform default charset. The same app ID
     * therefore hashes identically only under the same charset.
     */
    private byte[] deriveRpIdHash() {
        synchronized (messageDigest) {
            return messageDigest.digest(callingAppId.getBytes());
        }
    }

    private AttestedCredentialData constructAttestedCredentialData(String credentialId, PublicKey publicKey) {
        // ES256 is used here to match SIGNATURE_ALGORITHM, the algorithm assertions are signed
        // with.
        final COSEAlgorithmIdentifier coseAlgorithmIdentifier = SignatureAlgorithmMapper.getCOSEAlgorithmIdentifier(ECSignatureAlgorithm.ECDSAAlgorithm.ES256);

        final COSEPublicKey credentialPublicKey;
        try {
            credentialPublicKey = COSEPublicKeyUtil.getCOSEPublicKey(publicKey, coseAlgorithmIdentifier);
        } catch (NoSuchAlgorithmException e) {
            // Conversion failures surface as UNKNOWN_SYSTEM_FAILURE.
            throw new DCAppAttestServiceException(DCError.UNKNOWN_SYSTEM_FAILURE, "COSE key converting failed", e);
        }

        return new AttestedCredentialData(getAaguid(), credentialId, credentialPublicKey);
    }

}
