// Stand-in for the RP server, which is not part of this project: the options, registration and
// authentication steps of the WebAuthn ceremonies, checked through the project's core classes.
package com.weldano.authentication.fido2.server.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestationObjectConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.signature.BaseSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureAlgorithmMapper;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;
import com.weldano.authentication.fido2.server.core.model.common.OperationType;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.OKPPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.dto.authentication.AssertionResponseDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticatedAuthenticatorDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.authentication.PublicKeyCredentialRequestOptionsDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.ChallengeDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.common.DiscoverableCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.dto.common.WebAuthnExtensionIdentifierDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.dto.registration.COSEAlgorithmIdentifierDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialCreationOptionsDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialParametersDto;
import com.weldano.authentication.fido2.server.dto.registration.RegisteredAuthenticatorDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.registration.RelyingPartyDto;
import com.weldano.authentication.fido2.server.dto.rp.DefaultOptionsDto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

final class WebAuthnCeremonies {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final CBORConverter CBOR = new CBORConverter();
    private static final AttestationObjectConverter<AttestationStatement> ATTESTATION_OBJECTS =
            new AttestationObjectConverter<>(CBOR);
    private static final AuthenticatorDataConverter AUTHENTICATOR_DATA = new AuthenticatorDataConverter(
            new AuthenticatorExtensionConverter(CBOR), new AttestedCredentialDataConverter(CBOR),
            new AuthenticatorDataFlagsConverter());
    private static final List<PublicKeyCredentialParametersDto> DEFAULT_PARAMETERS = List.of(
            new PublicKeyCredentialParametersDto(PublicKeyCredentialTypeDto.PUBLIC_KEY, COSEAlgorithmIdentifierDto.ES256),
            new PublicKeyCredentialParametersDto(PublicKeyCredentialTypeDto.PUBLIC_KEY, COSEAlgorithmIdentifierDto.RS256));

    private WebAuthnCeremonies() {
    }

    /**
     * A value the request leaves out comes from the RP's default options. credProps is asked
     * for, so that the answer tells whether the credential is discoverable.
     */
    static ChallengeDto registrationOptions(StubRp rp, RegistrationOptionsServerRequestDto request) throws IOException {
        DefaultOptionsDto defaults = rp.defaultOptions;
        String userId = request.getUser().getId();
        String challenge = challenge();
        PublicKeyCredentialCreationOptionsDto options = PublicKeyCredentialCreationOptionsDto.builder()
                .rp(new RelyingPartyDto(rp.info.getId(), rp.info.getName()))
                .user(request.getUser())
                .challenge(challenge)
                .pubKeyCredParams(or(defaults.getPubKeyCredParams(), DEFAULT_PARAMETERS))
                .timeout(or(request.getTimeout(), defaults.getTimeout()))
                .excludeCredentials(Boolean.TRUE.equals(request.getExcludeCredentials())
                        ? descriptors(rp.credentialsOf(userId)) : null)
                .authenticatorSelection(or(request.getAuthenticatorSelection(), defaults.getAuthenticatorSelection()))
                .attestation(or(request.getAttestation(), defaults.getAttestation()))
                .hints(or(request.getHints(), defaults.getHints()))
                .attestationFormats(or(request.getAttestationFormats(), defaults.getAttestationFormats()))
                .extensions(Map.of(WebAuthnExtensionIdentifierDto.CRED_PROPS, true))
                .build();
        return keep(rp, new StubRp.Transaction(OperationType.CREATE, challenge, userId), RpStubServer.JSON.writeValueAsString(options));
    }

    /**
     * With a user id, the user's credentials become the allow list; a user with none is refused.
     */
    static ChallengeDto authenticationOptions(StubRp rp, AuthenticationOptionsServerRequestDto request) throws IOException {
        DefaultOptionsDto defaults = rp.defaultOptions;
        String userId = request.getUserId();
        List<StubCredential> credentials = userId == null ? null : rp.credentialsOf(userId);
        if (credentials != null && credentials.isEmpty()) {
            throw StubException.unknownUser(userId);
        }
        String challenge = challenge();
        PublicKeyCredentialRequestOptionsDto options = PublicKeyCredentialRequestOptionsDto.builder()
                .challenge(challenge)
                .timeout(or(request.getTimeout(), defaults.getTimeout()))
                .rpId(rp.info.getId())
                .allowCredentials(credentials == null ? null : descriptors(credentials))
                .userVerification(or(request.getUserVerification(), defaults.getUserVerification()))
                .hints(or(request.getHints(), defaults.getHints()))
                .build();
        return keep(rp, new StubRp.Transaction(OperationType.GET, challenge, userId), RpStubServer.JSON.writeValueAsString(options));
    }

    static RegistrationResultDto register(StubRp rp, RegistrationResultsServerRequestDto request) throws IOException {
        StubRp.Transaction transaction = take(rp, request.getTransactionId(), OperationType.CREATE);
        PublicKeyCredentialDto<AttestationResponseDto> credential = request.getPublicKeyCredential();
        AttestationResponseDto response = credential.getResponse();
        byte[] clientDataHash = clientDataHash(rp, transaction, response.getClientDataJSON());
        AttestationObject<AttestationStatement> attestationObject =
                ATTESTATION_OBJECTS.decode(Base64.getUrlDecoder().decode(response.getAttestationObject()));
        AuthenticatorData authenticatorData = check(rp, attestationObject.getAuthenticatorData());
        AttestedCredentialData attested = authenticatorData.getAttestedCredentialData();
        if (attested == null || !attested.getCredentialId().equals(credential.getId())) {
            throw new StubException(400, "The credential id is not the one in the authenticator data");
        }
        AttestationStatementVerifier.verify(attestationObject, clientDataHash);

        AttestationStatement statement = attestationObject.getAttestationStatement();
        List<AttestationStatement> statements = statement instanceof CompoundAttestationStatement
                ? ((CompoundAttestationStatement) statement).getAttestationStatements() : List.of(statement);
        AuthenticatorDataFlags flags = authenticatorData.getFlags();
        StubCredential stored = StubCredential.builder()
                .userId(transaction.getUserId())
                .credentialId(credential.getId())
                .aaguid(attested.getAaguid())
                .publicKey(attested.getCredentialPublicKey())
                .signCount(authenticatorData.getSignCount())
                .userVerifyingCredential(flags.isUserVerified())
                .discoverableCredential(discoverable(credential.getClientExtensionResults()))
                .multiDeviceCredential(flags.getBackupEligibility())
                .backedUp(flags.getBackupState())
                .attestationType(attestationType(statement))
                .attestationTypes(statements.stream().map(WebAuthnCeremonies::attestationType).collect(Collectors.toList()))
                .attestationFormat(format(statement))
                .attestationFormats(statements.stream().map(WebAuthnCeremonies::format).collect(Collectors.toList()))
                .transports(response.getTransports())
                .authenticatorAttachment(credential.getAuthenticatorAttachment())
                .build();
        rp.add(stored);
        return new RegistrationResultDto(request.getTransactionId(), stored.userId, new RegisteredAuthenticatorDto(
                stored.credentialId, flags.isUserVerified(), flags.isUserPresent(), stored.userVerifyingCredential,
                stored.discoverableCredential, stored.multiDeviceCredential, stored.backedUp, stored.attestationType,
                stored.attestationTypes, stored.attestationFormat, stored.attestationFormats,
                stored.authenticatorAttachment, stored.transports, null));
    }

    /**
     * Every failure after the credential is found counts as a failed authentication of it.
     */
    static AuthenticationResultDto authenticate(StubRp rp, AuthenticationResultsServerRequestDto request) throws Exception {
        StubRp.Transaction transaction = take(rp, request.getTransactionId(), OperationType.GET);
        PublicKeyCredentialDto<AssertionResponseDto> credential = request.getPublicKeyCredential();
        StubCredential stored = rp.credentials.get(credential.getId());
        if (stored == null || transaction.getUserId() != null && !transaction.getUserId().equals(stored.userId)) {
            throw StubException.unknownCredential(credential.getId());
        }
        AssertionResponseDto response = credential.getResponse();
        AuthenticatorData authenticatorData;
        try {
            if (stored.status == CredentialStatusDto.INACTIVE) {
                throw new StubException(400, "Credential " + stored.credentialId + " is inactive");
            }
            if (response.getUserHandle() != null && !response.getUserHandle().equals(stored.userId)) {
                throw new StubException(400, "The user handle is not the credential's user");
            }
            byte[] clientDataHash = clientDataHash(rp, transaction, response.getClientDataJSON());
            byte[] authenticatorDataBytes = Base64.getUrlDecoder().decode(response.getAuthenticatorData());
            authenticatorData = check(rp, AUTHENTICATOR_DATA.decode(authenticatorDataBytes));
            if (!SignatureUtil.verify(COSEPublicKeyUtil.getPublicKey(stored.publicKey),
                    BytesUtil.concat(authenticatorDataBytes, clientDataHash),
                    Base64.getUrlDecoder().decode(response.getSignature()), signatureAlgorithm(stored.publicKey))) {
                throw new StubException(400, "The assertion signature is not valid");
            }
        } catch (Exception e) {
            stored.failCount++;
            stored.lastAuthenticationFailed = ZonedDateTime.now();
            throw e;
        }
        AuthenticatorDataFlags flags = authenticatorData.getFlags();
        stored.signCount = authenticatorData.getSignCount();
        stored.backedUp = flags.getBackupState();
        stored.successCount++;
        stored.lastAuthenticated = ZonedDateTime.now();
        return new AuthenticationResultDto(request.getTransactionId(), stored.userId, new AuthenticatedAuthenticatorDto(
                stored.credentialId, flags.isUserVerified(), flags.isUserPresent(), flags.getBackupState(),
                credential.getAuthenticatorAttachment(), null));
    }

    private static String challenge() {
        byte[] challenge = new byte[32];
        RANDOM.nextBytes(challenge);
        return Base64Encoder.urlEncode(challenge);
    }

    private static ChallengeDto keep(StubRp rp, StubRp.Transaction transaction, String options) {
        String transactionId = UUID.randomUUID().toString();
        rp.transactions.put(transactionId, transaction);
        return new ChallengeDto(transactionId, options);
    }

    /**
     * A transaction answers one response only, whatever its outcome.
     */
    private static StubRp.Transaction take(StubRp rp, String transactionId, OperationType type) {
        StubRp.Transaction transaction = rp.transactions.remove(transactionId);
        if (transaction == null || transaction.getType() != type) {
            throw new StubException(400, "Unknown transaction " + transactionId);
        }
        return transaction;
    }

    private static byte[] clientDataHash(StubRp rp, StubRp.Transaction transaction, String encoded) throws IOException {
        String json = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        JsonNode clientData = RpStubServer.JSON.readTree(json);
        if (OperationType.find(clientData.path("type").asText()) != transaction.getType()) {
            throw new StubException(400, "clientDataJSON type is not " + transaction.getType());
        }
        if (!transaction.getChallenge().equals(clientData.path("challenge").asText())) {
            throw new StubException(400, "clientDataJSON challenge is not the one sent");
        }
        if (!rp.info.getOrigins().contains(clientData.path("origin").asText())) {
            throw new StubException(400, "Origin " + clientData.path("origin").asText() + " is not an origin of the RP");
        }
        return HashUtil.getHash(json);
    }

    private static AuthenticatorData check(StubRp rp, AuthenticatorData authenticatorData) {
        if (!Arrays.equals(authenticatorData.getRpIdHash(), HashUtil.getHash(rp.info.getId()))) {
            throw new StubException(400, "rpIdHash is not the hash of " + rp.info.getId());
        }
        if (!authenticatorData.getFlags().isUserPresent()) {
            throw new StubException(400, "The user was not present");
        }
        return authenticatorData;
    }

    private static BaseSignatureAlgorithm signatureAlgorithm(COSEPublicKey publicKey) {
        // EdDSA does not name its curve, so an OKP key's curve picks the algorithm.
        return publicKey instanceof OKPPublicKey
                ? SignatureAlgorithmMapper.getSignatureAlgorithm(((OKPPublicKey) publicKey).getCurve())
                : SignatureAlgorithmMapper.getSignatureAlgorithm(publicKey.getAlgorithm());
    }

    private static List<PublicKeyCredentialDescriptorDto> descriptors(List<StubCredential> credentials) {
        return credentials.stream()
                .map(c -> new PublicKeyCredentialDescriptorDto(PublicKeyCredentialTypeDto.PUBLIC_KEY, c.credentialId, c.transports))
                .collect(Collectors.toList());
    }

    private static DiscoverableCredentialDto discoverable(Map<String, Object> clientExtensionResults) {
        Object credProps = clientExtensionResults == null ? null : clientExtensionResults.get("credProps");
        if (credProps instanceof Map && ((Map<?, ?>) credProps).get("rk") instanceof Boolean) {
            return (Boolean) ((Map<?, ?>) credProps).get("rk") ? DiscoverableCredentialDto.TRUE : DiscoverableCredentialDto.FALSE;
        }
        return DiscoverableCredentialDto.UNKNOWN;
    }

    private static AttestationFormatIdentifierDto format(AttestationStatement statement) {
        return AttestationFormatIdentifierDto.find(statement.getFormatIdentifier().getValue());
    }

    private static AttestationTypeDto attestationType(AttestationStatement statement) {
        switch (statement.getFormatIdentifier()) {
            case COMPOUND:
                return AttestationTypeDto.COMPOUND;
            case NONE:
                return AttestationTypeDto.NONE;
            case PACKED:
                return ((PackedAttestationStatement) statement).getX5c() == null
                        ? AttestationTypeDto.SELF : AttestationTypeDto.BASIC;
            case TPM:
                return AttestationTypeDto.ATTESTATION_CA;
            case APPLE:
                return AttestationTypeDto.ANONYMIZATION_CA;
            default:
                return AttestationTypeDto.BASIC;
        }
    }

    private static <T> T or(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
