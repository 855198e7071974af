/*
 * Plays a TPM authenticator in software: it builds a TPM-format attestation statement by encoding
 * the credential's public key as a TPMT_PUBLIC area, wrapping a digest of it in a TPMS_ATTEST
 * certify structure, and signing that with the attestation private key. Data flows from
 * getAttestation or getAttestationInAssertion into generateAttestationStatement, which calls
 * constructTpmtPublic, then constructTpmsAttest, then the signer. The attestation certificate is
 * issued once, in the constructor, with TPM device attributes, an AIK extended key usage and the
 * AAGUID as extensions, and is shared by every statement afterwards. Algorithm, curve and hash
 * lookups throw UNSUPPORTED_ALGORITHM for any value they do not map.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.converter.tpm.TPM2BPublicKeyRSAConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMCertifyInfoConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSAttestConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSClockInfoConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSEccParmsConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSEccPointConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMSRsaParmsConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMTPublicConverter;
import com.weldano.authentication.fido2.server.core.converter.tpm.TPMUPublicParmsConverter;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEEllipticCurve;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.ECCPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.TPMAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPM2BPublicKeyRSA;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMAObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMEccCurve;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgHash;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgScheme;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIStAttestType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSAttest;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSCertifyInfo;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSClockInfo;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccPoint;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSRsaParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMTPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMUPublicId;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMUPublicParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMVendorId;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HexUtil;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.trust.CertificateHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * <b> TPM Authenticator </b>
 */
public class TPMAuthenticator extends BaseAuthenticator<TPMAttestationStatement> {

  /**
   * Hex text, turned into bytes by HexUtil and written as the TPMS_ATTEST magic field.
   */
  private static final String TPM_GENERATED_VALUE = "ff544347";

  /**
   * Eight bytes go whole into the firmwareVersion field of TPMS_ATTEST, but only the first four
   * are used in the certificate's TPM version attribute.
   */
  private static final byte[] FIRMWARE_VERSION = new byte[]{0, 1, 0, 2, 0, 0, 17, 17};

  /**
   * Only the attestation CA type is offered, because every statement carries a CA-issued
   * certificate in x5c.
   */
  private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Collections
      .singletonList(AttestationType.ATTESTATION_CA);

  /**
   * Encoder for TPMT_PUBLIC; its nested converters cover RSA and ECC parameters plus the RSA
   * modulus or ECC point for the unique field.
   */
  private final TPMTPublicConverter tpmtPublicConverter = new TPMTPublicConverter(
      new TPMUPublicParmsConverter(new TPMSRsaParmsConverter(), new TPMSEccParmsConverter()),
      new TPM2BPublicKeyRSAConverter(), new TPMSEccPointConverter());

  /**
   * Encoder for TPMS_ATTEST, with converters for its clock info and certify info parts.
   */
  private final TPMSAttestConverter tpmsAttestConverter = new TPMSAttestConverter(
      new TPMSClockInfoConverter(), new TPMCertifyInfoConverter());

  /**
   * Holds exactly one certificate, the attestation certificate built in the constructor, and is
   * reused unchanged for every statement.
   */
  private final List<Certificate> x5c;

  /**
   * Construct an Authenticator
   *
   * @param aaguid            AAGUID
   * @param keyPairGenerator  keypair generator
   * @param features          authenticator features
   * @param credentialManager credential manager
   */
  public TPMAuthenticator(String aaguid, KeyPairGenerator keyPairGenerator,
      AuthenticatorFeatures features, CredentialManager credentialManager) {
    // super must run first because getAttestationCertificate reads the AAGUID, the attestation key
    // pair and the root CA manager from the base class.
    super(AttestationFormatIdentifier.TPM, aaguid, keyPairGenerator,
        features, credentialManager);
    // Issues the certificate once per instance, so a new authenticator gets a new certificate
    // while all its attestations share one.
    X509Certificate attestationCertificate = getAttestationCertificate();
    x5c = new ArrayList<>();
    x5c.add(attestationCertificate);
  }

  @Override
  public List<AttestationType> getSupportedAttestationTypes() {
    return SUPPORTED_ATTESTATION_TYPES;
  }

  /**
   * Registration path: the statement is built from the authenticator data, and that same
   * authenticator data goes into the returned object.
   */
  @Override
  public AttestationObject<TPMAttestationStatement> getAttestation(
      byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData) {
    TPMAttestationStatement attestationStatement =
        generateAttestationStatement(clientDataHash, authenticatorData);
    return new AttestationObject<>(getAttestationFormatIdentifier(),
        attestationStatement, authenticatorData);
  }

  /**
   * Produces the same statement as getAttestation, so the signature still covers authenticatorData
   * plus clientDataHash.
   */
  @Override
  protected AttestationObject<TPMAttestationStatement> getAttestationInAssertion(byte[] clientDataHash,
      KeyPair credentialKeyPair, AuthenticatorData authenticatorData) {

    // To construct the attestation statement, use the client data hash and authenticator data.
    TPMAttestationStatement attestationStatement =
        generateAttestationStatement(clientDataHash, authenticatorData);

    // An attestationObject does not contain authenticatorData if it is an assertion.
    return new AttestationObject<>(getAttestationFormatIdentifier(),
        attestationStatement, null);
  }

  /**
   * Get certificate for authenticator's attestation
   *
   * @return X509Certificate
   */
  @SneakyThrows
  public X509Certificate getAttestationCertificate() {

    // Get subject
    X500Name subject = new X500Name(new RDN[]{});

    // Get subjectAlternativeName(SAN) extension about TPM device attributes
    GeneralNames deviceAttributes = getTPMDeviceAttributes(FIRMWARE_VERSION);
    // Marked critical because the subject above has no RDNs; X.509 requires the SAN extension to
    // be critical when the subject is empty.
    Extension subjectAltName =
        new Extension(Extension.subjectAlternativeName, true, deviceAttributes.getEncoded());

    // Get extendKeyUsage extension
    ExtendedKeyUsage extendedKeyUsage = getExtendedKeyUsage();
    Extension extendKeyUsage =
        new Extension(Extension.extendedKeyUsage, false, extendedKeyUsage.getEncoded());

    // Get authenticator's AAGUID extension
    byte[] aaguid = UUIDUtil.convertUUIDStringToBytes(getAaguid());
    // The 16 AAGUID bytes are wrapped in a DER OCTET STRING, tag and length included, which gives
    // 18 bytes.
    ASN1OctetString octetString = new DEROctetString(aaguid);
    byte[] wrappedAAGUIDBytes = octetString.getEncoded();
    // This outer OCTET STRING is passed to Extension as its value as is, so the extension value
    // octets are themselves the inner OCTET STRING holding the AAGUID.
    ASN1OctetString aaguidOctetString = new DEROctetString(wrappedAAGUIDBytes);
    Extension aaguidExtension = new Extension(
        new ASN1ObjectIdentifier("1.3.6.1.4.1.45724.1.1.4"), false, aaguidOctetString);

    List<Extension> extensions =
        Arrays.asList(subjectAltName, extendKeyUsage, aaguidExtension);

    // The root CA manager signs a certificate over the attestation public key; @SneakyThrows lets
    // any checked encoding or issuance exception pass out unchecked, including out of the
    // constructor.
    return getRootCAManager()
        .requestAttestationCertificateIssuance(subject, getAttestationKeyPair().getPublic(),
            extensions);
  }

  /**
   * Concatenates, encodes, hashes and signs in a fixed order: pubArea must be encoded before
   * constructTpmsAttest because its hash becomes the attested name, and certInfo must be encoded
   * before signing because the signature covers exactly those bytes.
   */
  private TPMAttestationStatement generateAttestationStatement(
      byte[] clientDataHash, AuthenticatorData authenticatorData) {
    // authenticatorData bytes followed by clientDataHash; these bytes are never signed directly,
    // only their digest, which lands in extraData.
    byte[] attToBeSigned = BytesUtil.concat(authenticatorData.getBytes(), clientDataHash);

    // Construct TPMT_PUBLIC structure with attestedCredentialData
    TPMTPublic tpmtPublic = constructTpmtPublic(authenticatorData.getAttestedCredentialData());

    byte[] pubArea;
    try {
      // The same pubArea bytes are hashed into certInfo and returned in the statement, so a
      // verifier can hash them again and compare.
      pubArea = tpmtPublicConverter.encode(tpmtPublic);
    } catch (IOException e) {
      throw new AuthenticatorException(AuthenticatorError.INTERNAL_ERROR,
          "TPMT_PUBLIC structure encoding failed", e);
    }

    // Construct TPMS_ATTEST structure
    TPMSAttest tpmsAttest = constructTpmsAttest(attToBeSigned, tpmtPublic, pubArea);

    byte[] certInfo;
    try {
      // An IOException from either encoder is reported as INTERNAL_ERROR, while algorithm problems
      // below are reported as UNSUPPORTED_ALGORITHM.
      certInfo = tpmsAttestConverter.encode(tpmsAttest);
    } catch (IOException e) {
      throw new AuthenticatorException(AuthenticatorError.INTERNAL_ERROR,
          "TPMS_ATTEST structure encoding failed", e);
    }

    PrivateKey signingKey = getAttestationKeyPair().getPrivate();
    byte[] signature;
    try {
      // Signs the encoded TPMS_ATTEST with the attestation key; the same algorithm is mapped to
      // the COSE identifier in the statement, so alg and sig always agree.
      signature = SignatureUtil
          .sign(signingKey, certInfo, getAttestationSignatureAlgorithm());
    } catch (GeneralSecurityException e) {
      throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM,
          "Signature generation failed", e);
    }

    // Version "2.0", the COSE alg, the DER-encoded x5c chain, the signature, certInfo and pubArea.
    return new TPMAttestationStatement(
        "2.0",
        SignatureAlgorithmMapper
            .getCOSEAlgorithmIdentifier(getAttestationSignatureAlgorithm()),
        CertificateHelper.toDEREncodedCertificates(x5c),
        signature,
        certInfo,
        pubArea
    );
  }

  /**
   * Maps the COSE credential key to TPM fields: the key algorithm picks RSA or ECC for the type
   * and a signing scheme for the parameters, and the key material fills the unique field.
   */
  private TPMTPublic constructTpmtPublic(AttestedCredentialData attestedCredentialData) {
    COSEPublicKey cosePublicKey = attestedCredentialData.getCredentialPublicKey();

    TPMIAlgPublic tpmiAlgPublic = getTPMAlgPublic(cosePublicKey.getAlgorithm());
    // Called before the RSA/ECC branch, so an EdDSA key, which getTPMAlgPublic maps to ECC, still
    // stops here because getTPMAlgScheme has no case for it.
    TPMIAlgScheme tpmAlgScheme = getTPMAlgScheme(cosePublicKey.getAlgorithm());
    TPMUPublicParms publicParms;
    TPMUPublicId unique;

    if (tpmiAlgPublic == TPMIAlgPublic.RSA) {
      RSAPublicKey publicKey = (RSAPublicKey) cosePublicKey;
      byte[] exponent = publicKey.getE();
      byte[] modulus = publicKey.getN();
      // Left-pads a short exponent to 4 bytes with zeros, e.g. {1, 0, 1} becomes {0, 1, 0, 1}, so
      // the value check below and the TPM field see a fixed width.
      if (exponent.length < 4) {
        byte[] shortExponent = exponent;
        exponent = new byte[4];
        System.arraycopy(shortExponent, 0, exponent, 4 - shortExponent.length, shortExponent.length);
      }
      // A zero exponent stands for the default exponent 65537
      if (UnsignedNumberUtil.getLong(exponent) == 65537) {
        exponent = new byte[4];
      }
      // The key size is the bit length of the modulus read as unsigned: a 256-byte modulus with
      // its top bit set gives 2048, written as a 16-bit unsigned value; the exponent is cloned so
      // the key's array is not shared.
      publicParms = new TPMSRsaParms(
          UnsignedNumberUtil.getUnsigned16BitInteger(TPMIAlgScheme.NULL.getValue()),
          tpmAlgScheme, UnsignedNumberUtil.getUnsigned16BitInteger(new BigInteger(1, modulus).bitLength()), exponent.clone());
      // The RSA unique field is a copy of the raw modulus bytes.
      unique = new TPM2BPublicKeyRSA(modulus.clone());
    } else if (tpmiAlgPublic == TPMIAlgPublic.ECC) {
      ECCPublicKey publicKey = (ECCPublicKey) cosePublicKey;
      // The first and last arguments are the NULL scheme value as 16-bit unsigned, the middle ones
      // the ECDSA scheme and the TPM curve id; a curve other than P-256, P-384 or P-521 throws in
      // getCurveId.
      publicParms = new TPMSEccParms(
          UnsignedNumberUtil.getUnsigned16BitInteger(TPMIAlgScheme.NULL.getValue()),
          tpmAlgScheme, this.getCurveId(publicKey.getCurve()),
          UnsignedNumberUtil.getUnsigned16BitInteger(TPMIAlgScheme.NULL.getValue()));
      // The ECC unique field takes the x and y coordinates as given by the COSE key.
      unique = new TPMSEccPoint(publicKey.getX(), publicKey.getY());
    } else {
      throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM,
          "Not supported tpmi alg public");
    }

    // nameAlg follows the hash of getSignatureAlgorithm(), which may differ from the attestation
    // signature algorithm used for extraData.
    String hashAlgorithmName = getSignatureAlgorithm().getHashAlgorithmName();

    // Zero object attributes and a 32-byte all-zero authPolicy; these fields are encoded into
    // pubArea and so feed its hash.
    return TPMTPublic.builder()
        .type(tpmiAlgPublic)
        .nameAlg(getHashAlgorithm(hashAlgorithmName))
        .objectAttributes(new TPMAObject(0L))
        .authPolicy(new byte[32])
        .parameters(publicParms)
        .unique(unique)
        .build();
  }

  /**
   * Builds a certify-type TPMS_ATTEST whose extraData binds the registration data and whose
   * attested name binds pubArea.
   */
  private TPMSAttest constructTpmsAttest(byte[] attToBeSigned, TPMTPublic tpmtPublic,
      byte[] pubArea) {

    MessageDigest messageDigest;
    try {
      // extraData is hashed with the attestation signature algorithm's digest, e.g. SHA-256 gives
      // 32 bytes.
      messageDigest = getAttestationSignatureAlgorithm().getMessageDigestInstance();
    } catch (NoSuchAlgorithmException e) {
      throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM,
          "Get message digest failed", e);
    }
    byte[] extraData = messageDigest.digest(attToBeSigned);

    // Clock, reset and restart counts are all zero and the final flag is true.
    TPMSClockInfo clockInfo = new TPMSClockInfo(new BigInteger(1, new byte[8]), 0, 0, true);

    MessageDigest digest;
    try {
      // The name digest follows nameAlg from TPMT_PUBLIC, not the attestation algorithm, since the
      // TPM name is computed with the object's own name algorithm.
      digest = getMessageDigest(tpmtPublic.getNameAlg());
    } catch (NoSuchAlgorithmException e) {
      throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM,
          "No such algorithm exception", e);
    }

    // Compute the hashed pub area
    byte[] pubAreaHash = digest.digest(pubArea);
    // The name is the 2-byte nameAlg id followed by the digest of pubArea; with SHA-256 that is 2
    // + 32 = 34 bytes.
    byte[] attestedName = BytesUtil.concat(
        UnsignedNumberUtil.getUnsigned16BitInteger(tpmtPublic.getNameAlg().getValue()), pubAreaHash);

    // The second certify field is 8 zero bytes.
    TPMSCertifyInfo certifyInfo = new TPMSCertifyInfo(attestedName, new byte[8]);

    // qualifiedSigner is 4 zero bytes; the full 8-byte FIRMWARE_VERSION goes into firmwareVersion.
    return TPMSAttest.builder()
        .magic(HexUtil.toByteArray(TPM_GENERATED_VALUE))
        .type(TPMIStAttestType.CERTIFY)
        .qualifiedSigner(new byte[4])
        .extraData(extraData)
        .clockInfo(clockInfo)
        .firmwareVersion(FIRMWARE_VERSION)
        .attested(certifyInfo)
        .build();
  }

  /**
   * Generate the X.509 SAN extension used when uniquely identifying a TPM
   *
   * @param firmwareVersion the firmware version
   * @return SubjectAlternativeName
   */
  private GeneralNames getTPMDeviceAttributes(byte[] firmwareVersion) {

    // OIDs for the TPM manufacturer, model and version attributes, each placed in its own
    // directoryName.
    final String OID_TCG_AT_TPM_MANUFACTURER = "2.23.133.2.1";
    final String OID_TCG_AT_TPM_MODEL = "2.23.133.2.2";
    final String OID_TCG_AT_TPM_VERSION = "2.23.133.2.3";

    // The vendor id is written as a 32-bit unsigned value and shown as 8 uppercase hex digits
    // after "id:".
    byte[] vendorBytes = UnsignedNumberUtil.getUnsigned32BitInteger(TPMVendorId.SAMSUNG.getValue());

    String vendorString = HexUtil.toHexString(vendorBytes).toUpperCase();
    String modelString = "TPM virtual authenticator";
    // Keeps the first 4 bytes only, which become 8 uppercase hex digits after "id:".
    firmwareVersion = Arrays.copyOfRange(firmwareVersion, 0, 4);
    String firmwareVersionString = HexUtil.toHexString(firmwareVersion).toUpperCase();

    RDN manufacturer = new RDN(new ASN1ObjectIdentifier(OID_TCG_AT_TPM_MANUFACTURER),
        new DERUTF8String("id:" + vendorString));
    RDN model = new RDN(new ASN1ObjectIdentifier(OID_TCG_AT_TPM_MODEL),
        new DERUTF8String(modelString));
    RDN version = new RDN(new ASN1ObjectIdentifier(OID_TCG_AT_TPM_VERSION),
        new DERUTF8String("id:" + firmwareVersionString));

    // Three directoryName entries in manufacturer, model, version order, each an RDN holding a
    // single UTF-8 attribute.
    return new GeneralNames(new GeneralName[]{
        new GeneralName(GeneralName.directoryName, manufacturer),
        new GeneralName(GeneralName.directoryName, model),
        new GeneralName(GeneralName.directoryName, version)
    });
  }

  /**
   * Generate the extendKeyUsage for a TPM AIK certificate
   *
   * @return ExtendedKeyUsage
   */
  private ExtendedKeyUsage getExtendedKeyUsage() {

    // Becomes the only key purpose in the certificate's extended key usage extension, which is not
    // marked critical.
    final String OID_TCG_KP_AIK_CERTIFICATE = "2.23.133.8.3";

    return new ExtendedKeyUsage(
        KeyPurposeId.getInstance(new ASN1ObjectIdentifier(OID_TCG_KP_AIK_CERTIFICATE)));
  }

  /**
   * @param coseAlgorithmIdentifier cose algorithm identifier
   * @return the tpmi alg scheme corresponding to cose algorithm identifier
   */
  private TPMIAlgScheme getTPMAlgScheme(COSEAlgorithmIdentifier coseAlgorithmIdentifier) {

    // RSA PKCS#1 v1.5 identifiers map to RSASSA, PSS ones to RSAPSS, ECDSA ones to ECDSA; EdDSA
    // and anything else throws, and a null identifier throws NullPointerException from the enum
    // switch.
    switch (coseAlgorithmIdentifier) {
      case RS256:
      case RS384:
      case RS512:
      case RS1:
        return TPMIAlgScheme.RSASSA;
      case PS256:
      case PS384:
      case PS512:
        return TPMIAlgScheme.RSAPSS;
      case ES256:
      case ES384:
      case ES256K:
      case ES512:
        return TPMIAlgScheme.ECDSA;
      default:
        throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Never reach");
    }
  }

  /**
   * Decides the TPM key type from the COSE algorithm alone; the caller then casts the key to
   * RSAPublicKey or ECCPublicKey by this result, so a key object of the other class would raise
   * ClassCastException.
   */
  private TPMIAlgPublic getTPMAlgPublic(COSEAlgorithmIdentifier coseAlgorithmIdentifier) {
    switch (coseAlgorithmIdentifier) {
      case RS1:
      case RS256:
      case RS384:
      case RS512:
      case PS256:
      case PS384:
      case PS512:
        return TPMIAlgPublic.RSA;
      case ES256:
      case ES384:
      case ES512:
      case ES256K:
      case EdDSA:
        return TPMIAlgPublic.ECC;
      default:
        throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Never reach");
    }
  }

  /**
   * Only the three NIST curves are mapped; any other COSE curve is rejected as unsupported.
   */
  private TPMEccCurve getCurveId(COSEEllipticCurve coseEllipticCurve) {
    switch (coseEllipticCurve) {
      case P256:
        return TPMEccCurve.NIST_P256;
      case P384:
        return TPMEccCurve.NIST_P384;
      case P521:
        return TPMEccCurve.NIST_P521;
      default:
        throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Not supported curve");
    }
  }

  /**
   * Matches the exact JCA names "SHA-1", "SHA-256", "SHA-384" and "SHA-512" case-sensitively; any
   * other name, or null, throws UNSUPPORTED_ALGORITHM.
   */
  private TPMIAlgHash getHashAlgorithm(String algorithmName) {
    if (Objects.equals(algorithmName, "SHA-1")) {
      return TPMIAlgHash.SHA1;
    } else if (Objects.equals(algorithmName, "SHA-256")) {
      return TPMIAlgHash.SHA256;
    } else if (Objects.equals(algorithmName, "SHA-384")) {
      return TPMIAlgHash.SHA384;
    } else if (Objects.equals(algorithmName, "SHA-512")) {
      return TPMIAlgHash.SHA512;
    } else {
      throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Not supported hash algorithm");
    }
  }

  /**
   * Reverse of getHashAlgorithm, giving a fresh MessageDigest for the TPM hash id;
   * NoSuchAlgorithmException is passed on so the caller can wrap it.
   */
  private MessageDigest getMessageDigest(TPMIAlgHash algHash) throws NoSuchAlgorithmException {
    switch (algHash) {
      case SHA1:
        return MessageDigest.getInstance("SHA-1");
      case SHA256:
        return MessageDigest.getInstance("SHA-256");
      case SHA384:
        return MessageDigest.getInstance("SHA-384");
      case SHA512:
        return MessageDigest.getInstance("SHA-512");
      default:
        throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Not supported hash algorithm");
    }
  }

}
