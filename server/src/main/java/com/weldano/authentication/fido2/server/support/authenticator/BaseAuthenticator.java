/*
 * Emulates a WebAuthn authenticator in memory. Registration creates a fresh credential key pair
 * from the injected generator, builds and encodes authenticator data, lets the subclass attest it
 * and saves the credential source in the CredentialManager. Assertion picks a stored source,
 * raises its counter, rebuilds the authenticator data and signs its bytes followed by the client
 * data hash with the credential's private key. When salts are passed, both operations add PRF
 * outputs derived from a per-credential random secret. The signature and COSE algorithm are fixed
 * at construction from a probe key, so every key from the generator must be of that type.
 */
package com.weldano.authentication.fido2.server.support.authenticator;

import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.BaseSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.ECSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.RSASignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.encoder.AuthenticatorResponseEncoder;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AssertionResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationInternalResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.model.PublicKeyCredentialSource;
import com.weldano.authentication.fido2.server.support.authenticator.trust.RootCAManager;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Base of the emulated authenticators: it holds the credentials and does what CTAP2
 * authenticatorMakeCredential and authenticatorGetAssertion do, while the subclass supplies the
 * attestation statement of its format. Credential keys come from the given generator, so their
 * algorithm is fixed per instance; the attestation key is a separate P-256 key.
 *
 * @param <T> the attestation statement type of the format
 */
public abstract class BaseAuthenticator<T extends AttestationStatement> implements WebAuthnAuthenticator<T> {

    /**
     * The AAGUID used when none is set, formed from a zero-filled byte array of the length
     * AttestedCredentialDataConverter defines for an AAGUID.
     */
    private static final String ZERO_AAGUID = UUIDUtil.convertBytesToUUIDString(new byte[AttestedCredentialDataConverter.AAGUID_BYTE_LENGTH]);
    /**
     * Each new credential ID is this many random bytes before base64url encoding.
     */
    private static final int CREDENTIAL_ID_LENGTH = 32;
    /**
     * Size of the per-credential secret that keys the PRF HMAC.
     */
    private static final int CRED_RANDOM_LENGTH = 32;
    /**
     * The salts array holds the first salt in bytes 0..31 and an optional second salt in bytes
     * 32..63.
     */
    private static final int SALT_LENGTH = 32;

    /**
     * One generator per instance, used for both credential IDs and credential secrets.
     */
    private final SecureRandom random = new SecureRandom();

    @Getter
    private final AttestationFormatIdentifier attestationFormatIdentifier;

    /**
     * Put into the attested credential data of every registration and of assertions that prefer
     * attestation; setAaguid keeps it non-null.
     */
    @Getter(AccessLevel.PROTECTED)
    private String aaguid;

    /**
     * Produces every credential key pair, plus one probe pair during construction.
     */
    private final KeyPairGenerator keyPairGenerator;

    /**
     * Read at each operation for the UV flag, discoverability, backup eligibility, transports and
     * configured attestation types.
     */
    private final AuthenticatorFeatures features;

    /**
     * makeCredential writes here, getAssertion and the contains and exists methods read from it,
     * and reset clears it.
     */
    private final CredentialManager credentialManager;

    @Getter(AccessLevel.PROTECTED)
    private final RootCAManager rootCAManager = RootCAManager.getInstance();

    /**
     * P-256, as fido-u2f requires; independent of the credential keys.
     */
    @Getter(AccessLevel.PROTECTED)
    private final KeyPair attestationKeyPair = ECKeyUtil.generateKeyPair(ECKeyUtil.EllipticCurve.SECP256R1);

    /**
     * The algorithm of the credential keys, read from a probe key of the generator.
     */
    @Getter(AccessLevel.PROTECTED)
    private final BaseSignatureAlgorithm signatureAlgorithm;

    /**
     * Fixed here, before any subclass constructor runs; the first entry decides the mode.
     */
    @Getter(AccessLevel.PROTECTED)
    private final List<AttestationType> attestationTypes;

    /**
     * Used both to get the bytes of authenticator data and to encode attestation objects for
     * makeRawCredential.
     */
    private final AuthenticatorResponseEncoder<T> encoder = new AuthenticatorResponseEncoder<>();

    protected BaseAuthenticator(AttestationFormatIdentifier attestationFormatIdentifier, String aaguid,
                                KeyPairGenerator keyPairGenerator, AuthenticatorFeatures features,
                                CredentialManager credentialManager) {
        this.attestationFormatIdentifier = attestationFormatIdentifier;
        // Routed through setAaguid so a null argument becomes the zero AAGUID here too.
        setAaguid(aaguid);
        this.keyPairGenerator = keyPairGenerator;
        this.features = features;
        this.credentialManager = credentialManager;
        // Generates one throw-away key pair only to learn the key type; it is never stored or used
        // to sign.
        this.signatureAlgorithm = findSignatureAlgorithm(keyPairGenerator.generateKeyPair().getPublic());
        // Every subclass returns a static list here, so calling it before the subclass fields are
        // set is safe.
        this.attestationTypes = features.getAttestationTypes() != null
                ? features.getAttestationTypes() : new ArrayList<>(getSupportedAttestationTypes());
    }

    /**
     * The constructor calls this before the subclass constructor body runs, so an implementation
     * must not depend on subclass instance fields.
     */
    public abstract List<AttestationType> getSupportedAttestationTypes();

    /**
     * makeCredential calls this with authenticator data that already carries its encoded bytes and
     * the attested credential data; the result is the registration's attestation object.
     */
    public abstract AttestationObject<T> getAttestation(byte[] clientDataHash, KeyPair credentialKeyPair,
                                                        AuthenticatorData authenticatorData);

    /**
     * The attestation object of an assertion, without authenticator data; may be null.
     */
    protected abstract AttestationObject<T> getAttestationInAssertion(byte[] clientDataHash, KeyPair credentialKeyPair,
                                                                      AuthenticatorData authenticatorData);

    /**
     * ES256 matches the P-256 attestation key; an override has to stay consistent with that key.
     */
    protected BaseSignatureAlgorithm getAttestationSignatureAlgorithm() {
        return ECSignatureAlgorithm.ECDSAAlgorithm.ES256;
    }

    /**
     * Ignores attestationFormats: an authenticator has one format.
     */
    @Override
    public AttestationResult makeRawCredential(byte[] clientDataHash, RelyingParty relyingParty, User user,
                                               List<PublicKeyCredentialDescriptor> excludeCredentialDescriptorList,
                                               List<AttestationFormatIdentifier> attestationFormats, byte[] salts) {
        // Delegates so the registration logic lives in one place, then adds the CBOR encoding of
        // the same attestation object.
        AttestationInternalResult<T> result =
                makeCredential(clientDataHash, relyingParty, user, excludeCredentialDescriptorList, salts);
        return new AttestationResult(result.getAttestationObject(), encoder.encode(result.getAttestationObject()),
                result.getExtensionOutputs());
    }

    /**
     * Steps run in order: exclude check, key and ID generation, authenticator data, subclass
     * attestation, then storage; an exception from the exclude check or from attestation leaves
     * the store untouched.
     */
    @Override
    public AttestationInternalResult<T> makeCredential(byte[] clientDataHash, RelyingParty relyingParty, User user,
                                                       List<PublicKeyCredentialDescriptor> excludeCredentialDescriptorList,
                                                       byte[] salts) {
        String rpId = relyingParty.getId();
        // A null exclude list skips the check, and an excluded ID stored for a different RP does
        // not block registration.
        if (excludeCredentialDescriptorList != null) {
            for (PublicKeyCredentialDescriptor descriptor : excludeCredentialDescriptorList) {
                PublicKeyCredentialSource excluded = credentialManager.findByCredentialId(descriptor.getId());
                if (excluded != null && excluded.getRpId().equals(rpId)) {
                    throw new AuthenticatorException(AuthenticatorError.CREDENTIAL_EXCLUDED,
                            "A credential in the exclude list is already registered");
                }
            }
        }

        // User presence and verification are emulated and always succeed.
        KeyPair credentialKeyPair = keyPairGenerator.generateKeyPair();
        // The ID is the base64url text of the random bytes; U2FAuthenticator decodes it back to
        // those bytes for its signature.
        String credentialId = Base64Encoder.urlEncode(randomBytes(CREDENTIAL_ID_LENGTH));
        // Backup eligibility comes from the multi-device feature, and each credential gets its own
        // random PRF secret.
        PublicKeyCredentialSource credentialSource = new PublicKeyCredentialSource(credentialId, credentialKeyPair,
                rpId, user.getId(), features.isMultiDeviceCredential(), randomBytes(CRED_RANDOM_LENGTH));

        AttestedCredentialData attestedCredentialData =
                new AttestedCredentialData(aaguid, credentialId, getCOSEPublicKey(credentialKeyPair.getPublic()));
        // Passing true sets the AT flag to match the attested credential data passed with it.
        AuthenticatorData authenticatorData = encodeAuthenticatorData(rpId, credentialSource, true,
                attestedCredentialData);
        // The subclass sees the complete authenticator data, including its encoded bytes.
        AttestationObject<T> attestationObject = getAttestation(clientDataHash, credentialKeyPair, authenticatorData);

        // A discoverable credential replaces any other one of the same user for the same RP.
        if (features.isDiscoverableCredential()) {
            // Runs before save, because the new source has the same RP ID and user handle and
            // would otherwise be deleted too; re-registering user U at RP R leaves only U's new
            // credential at R.
            credentialManager.deleteByRpIdAndUserHandle(rpId, user.getId());
        }
        credentialManager.save(credentialSource);

        // Passing true adds the PRF "enabled" entry that only registration reports.
        return new AttestationInternalResult<>(attestationObject, getExtensionOutputs(credentialSource, salts, true));
    }

    @Override
    public AssertionResult getAssertion(byte[] clientDataHash, String rpId,
                                        List<PublicKeyCredentialDescriptor> allowCredentialDescriptorList,
                                        boolean attestationPreferred, byte[] salts) {
        // Stays empty when the allow list is null or empty and the authenticator is not
        // discoverable, which ends in NO_CREDENTIALS.
        List<PublicKeyCredentialSource> candidates = new ArrayList<>();
        // With a non-empty allow list, candidates keep the list's order and only IDs stored for
        // this RP count; there is no fallback to discovery even when none match.
        if (allowCredentialDescriptorList != null && !allowCredentialDescriptorList.isEmpty()) {
            for (PublicKeyCredentialDescriptor descriptor : allowCredentialDescriptorList) {
                PublicKeyCredentialSource candidate = credentialManager.findByCredentialId(descriptor.getId());
                if (candidate != null && candidate.getRpId().equals(rpId)) {
                    candidates.add(candidate);
                }
            }
        } else if (features.isDiscoverableCredential()) {
            // Sources come back in the manager's order; CredentialManagerImpl keeps insertion
            // order, so the oldest credential of the RP is picked.
            candidates = credentialManager.findByRpId(rpId);
        }
        if (candidates.isEmpty()) {
            throw new AuthenticatorException(AuthenticatorError.NO_CREDENTIALS, "No credential for this request");
        }

        // The user's choice is emulated by taking the first candidate.
        PublicKeyCredentialSource credentialSource = candidates.get(0);
        // Raised before the data is built so the signed counter is the new value, e.g. a counter
        // of n at registration is signed as n+1; with CredentialManagerImpl the source is the
        // stored object, so the new count persists.
        credentialSource.incrementSignCount();

        AttestedCredentialData attestedCredentialData = null;
        // Attested credential data is included only when attestation is preferred, and the AT flag
        // follows the same boolean.
        if (attestationPreferred) {
            attestedCredentialData = new AttestedCredentialData(aaguid, credentialSource.getCredentialId(),
                    getCOSEPublicKey(credentialSource.getKeyPair().getPublic()));
        }
        AuthenticatorData authenticatorData = encodeAuthenticatorData(rpId, credentialSource, attestationPreferred,
                attestedCredentialData);

        // The assertion signature covers the encoded authenticator data immediately followed by
        // the client data hash, using the algorithm fixed at construction.
        byte[] signature = sign(credentialSource.getKeyPair().getPrivate(),
                BytesUtil.concat(authenticatorData.getBytes(), clientDataHash));
        // Built only when attestation is preferred; the subclass may still return null.
        AttestationObject<T> attestationObject = attestationPreferred
                ? getAttestationInAssertion(clientDataHash, credentialSource.getKeyPair(), authenticatorData) : null;

        return new AssertionResult(credentialSource.getCredentialId(), authenticatorData, signature,
                credentialSource.getUserHandle(), attestationObject,
                getExtensionOutputs(credentialSource, salts, false));
    }

    @Override
    public void reset() {
        // Clears stored credentials only; the AAGUID, attestation key and any subclass certificate
        // remain.
        credentialManager.reset();
    }

    @Override
    public boolean isCapableOfUserVerification() {
        return features.isUserVerifyingCredential();
    }

    @Override
    public boolean isCapableOfClientSideCredentialStorage() {
        return features.isDiscoverableCredential();
    }

    @Override
    public boolean isNoneAttestationSupported() {
        // Reads the subclass's supported types, not the configured attestationTypes list.
        return getSupportedAttestationTypes().contains(AttestationType.NONE);
    }

    @Override
    public boolean isDirectOrIndirectAttestationSupported() {
        // True when any supported type other than NONE exists, as with U2FAuthenticator's single
        // BASIC entry.
        return getSupportedAttestationTypes().stream().anyMatch(e -> e != AttestationType.NONE);
    }

    @Override
    public boolean isEnterpriseAttestationSupported() {
        return false;
    }

    @Override
    public boolean containsCredential(String credentialId) {
        return credentialManager.existsByCredentialId(credentialId);
    }

    @Override
    public boolean hasAnyCredentials(String rpId) {
        return credentialManager.existsByRpId(rpId);
    }

    @Override
    public List<AuthenticatorTransport> getTransport() {
        // A fresh list each call, so callers cannot change the features' transports through it.
        return new ArrayList<>(features.getTransports());
    }

    @Override
    public Map<String, String> getMetadata() {
        // Always empty, as a new map per call.
        return new HashMap<>();
    }

    /**
     * A null AAGUID stands for the zero AAGUID.
     */
    @Override
    public void setAaguid(String aaguid) {
        // Later calls change the AAGUID of subsequent registrations and of attested assertions,
        // including those for credentials created earlier, since sources do not keep an AAGUID.
        this.aaguid = aaguid == null ? ZERO_AAGUID : aaguid;
    }

    /**
     * Builds the authenticator data (UP always set, UV and BE from the features and the source)
     * and rebuilds it with its encoded bytes, which signatures are made over.
     */
    private AuthenticatorData encodeAuthenticatorData(String rpId, PublicKeyCredentialSource credentialSource,
                                                      boolean attestedCredentialDataIncluded,
                                                      AttestedCredentialData attestedCredentialData) {
        // The UV flag follows the features, the backup flags follow the source, and the AT flag
        // follows the caller's boolean.
        AuthenticatorDataFlags flags = new AuthenticatorDataFlags(true, features.isUserVerifyingCredential(),
                credentialSource.isBackupEligible(), credentialSource.isBackedUp(), attestedCredentialDataIncluded,
                false);
        // The RP ID hash is taken over the RP ID string, and the counter is the source's current
        // value.
        AuthenticatorData.AuthenticatorDataBuilder builder = AuthenticatorData.builder()
                .rpIdHash(HashUtil.getHash(rpId))
                .flags(flags)
                .signCount(credentialSource.getSignCount())
                .attestedCredentialData(attestedCredentialData);
        // The same builder is built twice: first without bytes so it can be encoded, then with
        // those bytes, so both objects share every other field.
        return builder.bytes(encoder.encode(builder.build())).build();
    }

    /**
     * The PRF outputs (WebAuthn §10.1.4): HMAC-SHA-256 keyed with the credential's random over each
     * 32-byte salt, as CTAP2 hmac-secret computes them. Empty when no salts are given.
     */
    private Map<WebAuthnExtensionIdentifier, Object> getExtensionOutputs(PublicKeyCredentialSource credentialSource,
                                                                         byte[] salts, boolean creation) {
        Map<WebAuthnExtensionIdentifier, Object> extensionOutputs = new HashMap<>();
        // Null salts mean PRF was not asked for and give an empty map rather than null.
        if (salts == null) {
            return extensionOutputs;
        }
        // LinkedHashMap keeps "first" before "second" in the output.
        Map<String, String> results = new LinkedHashMap<>();
        // With 64 bytes of salts, "first" is the HMAC of bytes 0..31 and "second" of bytes 32..63;
        // bytes past 64 are not used.
        results.put("first", hmac(credentialSource.getCredRandom(), Arrays.copyOfRange(salts, 0, SALT_LENGTH)));
        if (salts.length > SALT_LENGTH) {
            results.put("second", hmac(credentialSource.getCredRandom(),
                    Arrays.copyOfRange(salts, SALT_LENGTH, 2 * SALT_LENGTH)));
        }
        Map<String, Object> prf = new LinkedHashMap<>();
        // The "enabled" entry is reported at registration only.
        if (creation) {
            prf.put("enabled", true);
        }
        prf.put("results", results);
        extensionOutputs.put(WebAuthnExtensionIdentifier.PRF, prf);
        return extensionOutputs;
    }

    /**
     * A new Mac per call; the result is the base64url text of the 32-byte HMAC-SHA-256 value.
     */
    private String hmac(byte[] key, byte[] salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64Encoder.urlEncode(mac.doFinal(salt));
        } catch (GeneralSecurityException e) {
            throw new AuthenticatorException(AuthenticatorError.INTERNAL_ERROR, "PRF output generation failed", e);
        }
    }

    /**
     * Uses the algorithm fixed at construction, so the private key has to come from this
     * instance's generator.
     */
    private byte[] sign(PrivateKey privateKey, byte[] message) {
        try {
            return SignatureUtil.sign(privateKey, message, signatureAlgorithm);
        } catch (GeneralSecurityException e) {
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Signature generation failed", e);
        }
    }

    /**
     * The COSE alg parameter comes from the instance algorithm, not from inspecting the given key.
     */
    private COSEPublicKey getCOSEPublicKey(PublicKey publicKey) {
        try {
            return COSEPublicKeyUtil.getCOSEPublicKey(publicKey,
                    SignatureAlgorithmMapper.getCOSEAlgorithmIdentifier(signatureAlgorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Unsupported credential key", e);
        }
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * RSA keys sign with RS256, EC keys with the ECDSA algorithm of their curve and EdDSA keys with
     * their own curve's algorithm.
     */
    private static BaseSignatureAlgorithm findSignatureAlgorithm(PublicKey publicKey) {
        // RSA keys of any size map to RS256.
        if (publicKey instanceof RSAPublicKey) {
            return RSASignatureAlgorithm.RSAPKCS1V1_5Algorithm.RS256;
        }
        if (publicKey instanceof EdECPublicKey) {
            // The curve name in the key's parameters, such as Ed25519, selects the EdDSA entry.
            return ECSignatureAlgorithm.EdDSAAlgorithm.find(((EdECPublicKey) publicKey).getParams().getName());
        }
        if (publicKey instanceof ECPublicKey) {
            // The key is converted to COSE form only to read its curve, which the mapper turns
            // into the ECDSA algorithm.
            return SignatureAlgorithmMapper.getSignatureAlgorithm(
                    COSEPublicKeyUtil.getCOSEECCPublicKey((ECPublicKey) publicKey, null).getCurve());
        }
        // Thrown from the constructor when the generator yields any other key type, so no such
        // authenticator can be created.
        throw new AuthenticatorException(AuthenticatorError.UNSUPPORTED_ALGORITHM, "Unsupported credential key");
    }

}
