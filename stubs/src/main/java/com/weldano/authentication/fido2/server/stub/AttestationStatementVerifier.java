/*
 * Stand-in for the RP server: its verification of a registration's attestation statement
 * (WebAuthn L3 §8) for each format the emulated authenticators produce. Certificate chains are
 * not checked up to a root, since the emulators' root CA is not handed to the server.
 */
package com.weldano.authentication.fido2.server.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPM2BPublicKeyRSAConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMCertifyInfoConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSAttestConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSClockInfoConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSEccParmsConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSEccPointConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSRsaParmsConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMTPublicConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMUPublicParmsConverter;
import com.weldano.authentication.fido2.server.core.crypto.encoder.CertificateEncoder;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.BaseSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.ECSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.ECCPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidKeyAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidSafetyNetAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAnonymousAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.FIDOU2FAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.NoneAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.TPMAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.android.KeyAttestationConstants;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPM2BPublicKeyRSA;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIStAttestType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSAttest;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccPoint;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMTPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMUPublicId;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HexUtil;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

public final class AttestationStatementVerifier {
    private static final String OID_AAGUID = "1.3.6.1.4.1.45724.1.1.4";
    private static final String OID_ANDROID_KEY_DESCRIPTION = "1.3.6.1.4.1.11129.2.1.17";
    private static final String OID_APPLE_NONCE = "1.2.840.113635.100.8.2";
    private static final byte[] TPM_GENERATED = HexUtil.toByteArray("ff544347");

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    private static final TPMTPublicConverter TPMT_PUBLIC_CONVERTER = new TPMTPublicConverter(
            new TPMUPublicParmsConverter(new TPMSRsaParmsConverter(), new TPMSEccParmsConverter()),
            new TPM2BPublicKeyRSAConverter(), new TPMSEccPointConverter());
    private static final TPMSAttestConverter TPMS_ATTEST_CONVERTER = new TPMSAttestConverter(
            new TPMSClockInfoConverter(), new TPMCertifyInfoConverter());

    private AttestationStatementVerifier() {
    }

    /**
     * Returns when the statement is valid for its format and the credential key in the
     * authenticator data; throws IllegalArgumentException otherwise.
     */
    public static void verify(AttestationObject<? extends AttestationStatement> attestationObject, byte[] clientDataHash) {
        try {
            verify(attestationObject.getAttestationStatement(), attestationObject.getAuthenticatorData(), clientDataHash);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Invalid " + attestationObject.getFormat() + " attestation statement: " + e.getMessage(), e);
        }
    }

    private static void verify(AttestationStatement statement, AuthenticatorData authData, byte[] clientDataHash) throws Exception {
        byte[] signedData = BytesUtil.concat(authData.getBytes(), clientDataHash);
        AttestedCredentialData credentialData = authData.getAttestedCredentialData();
        COSEPublicKey cosePublicKey = credentialData.getCredentialPublicKey();
        PublicKey credentialKey = COSEPublicKeyUtil.getPublicKey(cosePublicKey);

        if (statement instanceof PackedAttestationStatement packed) {
            if (packed.getX5c() == null) {
                check(packed.getAlg() == cosePublicKey.getAlgorithm(), "alg does not match the credential key");
                checkSignature(credentialKey, signedData, packed.getSig(), packed.getAlg());
                return;
            }
            // WebAuthn's packed verification also requires the attestation certificate to be
            // version 3, to carry the specified subject fields and to have a basic-constraints CA
            // flag of false, and a present AAGUID extension to be non-critical. This stub checks
            // only the signature and the AAGUID value.
            X509Certificate certificate = certificate(packed.getX5c());
            checkSignature(certificate.getPublicKey(), signedData, packed.getSig(), packed.getAlg());
            check(certificate.getExtensionValue(OID_AAGUID) == null
                            || Arrays.equals(octets(extension(certificate, OID_AAGUID)),
                            UUIDUtil.convertUUIDStringToBytes(credentialData.getAaguid())),
                    "AAGUID extension does not match the authenticator data");
        } else if (statement instanceof FIDOU2FAttestationStatement u2f) {
            // WebAuthn requires x5c to have exactly one element for this format. This stub reads
            // the first element and ignores any others.
            X509Certificate certificate = certificate(u2f.getX5c());
            ECParameterSpec p256 = (ECParameterSpec) ECKeyUtil.EllipticCurve.SECP256R1.getEcParameterSpec();
            check(certificate.getPublicKey() instanceof ECPublicKey key && key.getParams().getCurve().equals(p256.getCurve()),
                    "certificate key is not an EC P-256 key");
            byte[] verificationData = BytesUtil.concat(new byte[1], authData.getRpIdHash(), clientDataHash,
                    Base64.getUrlDecoder().decode(credentialData.getCredentialId()),
                    ECKeyUtil.toX962UncompressedFormat((ECPublicKey) credentialKey));
            checkSignature(certificate.getPublicKey(), verificationData, u2f.getSig(), COSEAlgorithmIdentifier.ES256);
        } else if (statement instanceof AndroidKeyAttestationStatement androidKey) {
            X509Certificate certificate = certificate(androidKey.getX5c());
            checkSignature(certificate.getPublicKey(), signedData, androidKey.getSig(), androidKey.getAlg());
            check(Arrays.equals(certificate.getPublicKey().getEncoded(), credentialKey.getEncoded()),
                    "certificate key is not the credential key");
            // WebAuthn also requires the key description's authorization lists to show a key
            // generated in the keystore for signing only, with no all-applications field. This
            // stub reads only the attestation challenge from the key description.
            ASN1Sequence keyDescription = ASN1Sequence.getInstance(extension(certificate, OID_ANDROID_KEY_DESCRIPTION));
            check(Arrays.equals(octets(keyDescription.getObjectAt(KeyAttestationConstants.KEY_DESCRIPTION_ATTESTATION_CHALLENGE_INDEX)), clientDataHash),
                    "attestationChallenge is not the client data hash");
        } else if (statement instanceof AndroidSafetyNetAttestationStatement safetyNet) {
            verifySafetyNet(safetyNet, signedData);
        } else if (statement instanceof TPMAttestationStatement tpm) {
            verifyTPM(tpm, cosePublicKey, signedData);
        } else if (statement instanceof AppleAnonymousAttestationStatement apple) {
            X509Certificate certificate = certificate(apple.getX5c());
            ASN1TaggedObject nonce = ASN1TaggedObject.getInstance(
                    ASN1Sequence.getInstance(extension(certificate, OID_APPLE_NONCE)).getObjectAt(0));
            check(Arrays.equals(ASN1OctetString.getInstance(nonce, true).getOctets(), sha256(signedData)),
                    "certificate nonce does not match");
            check(Arrays.equals(certificate.getPublicKey().getEncoded(), credentialKey.getEncoded()),
                    "certificate key is not the credential key");
        } else if (statement instanceof CompoundAttestationStatement compound) {
            for (AttestationStatement subStatement : compound.getAttestationStatements()) {
                check(!(subStatement instanceof CompoundAttestationStatement), "compound statement nested in compound");
                verify(subStatement, authData, clientDataHash);
            }
        } else {
            check(statement instanceof NoneAttestationStatement, "format not supported");
        }
    }

    /**
     * WebAuthn also has the verifier check the response's version and that the leaf certificate
     * was issued to the SafetyNet attestation hostname. This stub checks neither, and uses only
     * the first certificate of the header's x5c.
     */
    private static void verifySafetyNet(AndroidSafetyNetAttestationStatement safetyNet, byte[] signedData) throws Exception {
        String[] jws = new String(safetyNet.getResponse(), StandardCharsets.US_ASCII).split("\\.");
        check(jws.length == 3, "response is not a compact JWS");
        JsonNode header = JSON_MAPPER.readTree(Base64.getUrlDecoder().decode(jws[0]));
        JsonNode payload = JSON_MAPPER.readTree(Base64.getUrlDecoder().decode(jws[1]));

        BaseSignatureAlgorithm algorithm = SignatureAlgorithmMapper.getSignatureAlgorithm(
                JOSEAlgorithmIdentifier.find(header.path("alg").asText()));
        byte[] signature = Base64.getUrlDecoder().decode(jws[2]);
        if (algorithm instanceof ECSignatureAlgorithm.ECDSAAlgorithm) {
            // JWS carries ECDSA signatures as R || S (RFC 7518 §3.4); JCA verifies DER.
            int half = signature.length / 2;
            signature = new DERSequence(new ASN1Encodable[]{
                    new ASN1Integer(new BigInteger(1, Arrays.copyOf(signature, half))),
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length)))
            }).getEncoded();
        }
        X509Certificate certificate = certificate(List.of(Base64.getDecoder().decode(header.path("x5c").path(0).asText())));
        check(SignatureUtil.verify(certificate.getPublicKey(), (jws[0] + "." + jws[1]).getBytes(StandardCharsets.US_ASCII), signature, algorithm),
                "JWS signature is invalid");

        check(Base64Encoder.encode(sha256(signedData)).equals(payload.path("nonce").asText()),
                "nonce does not match");
        check(payload.path("ctsProfileMatch").asBoolean(), "ctsProfileMatch is false");
    }

    private static void verifyTPM(TPMAttestationStatement tpm, COSEPublicKey cosePublicKey, byte[] signedData) throws Exception {
        // WebAuthn further requires the pubArea parameters, such as the curve or the RSA exponent,
        // to match the credential key. It also requires the attestation certificate to meet the
        // TPM profile: version 3, empty subject, subject alternative name, AIK extended key usage
        // and a CA flag of false. This stub compares only the key's coordinates or modulus and
        // checks none of those certificate fields.
        check("2.0".equals(tpm.getVer()), "ver is not 2.0");
        TPMTPublic pubArea = TPMT_PUBLIC_CONVERTER.decode(tpm.getPubArea());
        check(isSameKey(pubArea.getUnique(), cosePublicKey), "pubArea unique is not the credential key");

        TPMSAttest certInfo = TPMS_ATTEST_CONVERTER.decode(tpm.getCertInfo());
        check(Arrays.equals(certInfo.getMagic(), TPM_GENERATED), "magic is not TPM_GENERATED");
        check(certInfo.getType() == TPMIStAttestType.CERTIFY, "type is not ATTEST_CERTIFY");
        MessageDigest algDigest = SignatureAlgorithmMapper.getSignatureAlgorithm(tpm.getAlg()).getMessageDigestInstance();
        check(Arrays.equals(certInfo.getExtraData(), algDigest.digest(signedData)), "extraData does not match");

        String nameAlg = switch (pubArea.getNameAlg()) {
            case SHA1 -> BaseSignatureAlgorithm.HASH_ALGORITHM_SHA1;
            case SHA256 -> BaseSignatureAlgorithm.HASH_ALGORITHM_SHA256;
            case SHA384 -> BaseSignatureAlgorithm.HASH_ALGORITHM_SHA384;
            case SHA512 -> BaseSignatureAlgorithm.HASH_ALGORITHM_SHA512;
            default -> throw new IllegalArgumentException("nameAlg not supported");
        };
        byte[] name = BytesUtil.concat(UnsignedNumberUtil.getUnsigned16BitInteger(pubArea.getNameAlg().getValue()),
                MessageDigest.getInstance(nameAlg).digest(tpm.getPubArea()));
        check(Arrays.equals(certInfo.getAttested().getName(), name), "attested name does not match pubArea");

        checkSignature(certificate(tpm.getX5c()).getPublicKey(), tpm.getCertInfo(), tpm.getSig(), tpm.getAlg());
    }

    private static boolean isSameKey(TPMUPublicId unique, COSEPublicKey cosePublicKey) {
        if (unique instanceof TPMSEccPoint point && cosePublicKey instanceof ECCPublicKey key) {
            return Arrays.equals(point.getX(), key.getX()) && Arrays.equals(point.getY(), key.getY());
        }
        return unique instanceof TPM2BPublicKeyRSA rsa && cosePublicKey instanceof RSAPublicKey key
                && new BigInteger(1, rsa.getBuffer()).equals(new BigInteger(1, key.getN()));
    }

    private static void checkSignature(PublicKey key, byte[] message, byte[] signature, COSEAlgorithmIdentifier alg) throws GeneralSecurityException {
        // EdDSA does not fix the curve, so the key does.
        BaseSignatureAlgorithm algorithm = alg == COSEAlgorithmIdentifier.EdDSA
                ? ECSignatureAlgorithm.EdDSAAlgorithm.find(((EdECPublicKey) key).getParams().getName())
                : SignatureAlgorithmMapper.getSignatureAlgorithm(alg);
        check(SignatureUtil.verify(key, message, signature, algorithm), "signature is invalid");
    }

    private static X509Certificate certificate(List<byte[]> x5c) throws GeneralSecurityException {
        return (X509Certificate) CertificateEncoder.getCertificate(x5c.get(0));
    }

    private static ASN1Primitive extension(X509Certificate certificate, String oid) throws IOException {
        byte[] value = certificate.getExtensionValue(oid);
        check(value != null, "certificate has no extension " + oid);
        return JcaX509ExtensionUtils.parseExtensionValue(value);
    }

    private static byte[] octets(ASN1Encodable encodable) {
        return ASN1OctetString.getInstance(encodable).getOctets();
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance(BaseSignatureAlgorithm.HASH_ALGORITHM_SHA256).digest(data);
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
