/*
 * Drives a relying-party REST client for FIDO2 server tests, turning core WebAuthn model objects
 * into request DTOs and server replies back into model objects. Each ceremony takes two calls. An
 * options call sends a request DTO, parses the options JSON held in the returned challenge and
 * pairs the result with the challenge's transaction id. A result call maps the signed credential
 * to a DTO and submits it under that transaction id. All calls on an instance share one client and
 * one JSON mapper, while the four MapStruct mappers are static and shared by every instance.
 */
package com.weldano.authentication.fido2.server.test.common.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ConstructorDetector;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.dto.authentication.AssertionResponseDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.authentication.PublicKeyCredentialRequestOptionsDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.ChallengeDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.ServerErrorResponseDto;
import com.weldano.authentication.fido2.server.dto.common.ServerResponseDto;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoResponseDto;
import com.weldano.authentication.fido2.server.dto.migration.LegacyCredentialDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationConveyancePreferenceDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorSelectionCriteriaDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialCreationOptionsDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.registration.UserDto;
import com.weldano.authentication.fido2.server.test.common.http.RpRestClient;
import com.weldano.authentication.fido2.server.test.common.model.ServerChallengeResponse;
import com.weldano.authentication.fido2.server.test.model.mapper.authentication.AssertionPublicKeyCredentialMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.authentication.PublicKeyCredentialRequestOptionsMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.registration.AttestationPublicKeyCredentialMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.registration.PublicKeyCredentialCreationOptionsMapper;

import java.util.List;

import lombok.SneakyThrows;

import org.mapstruct.factory.Mappers;

public class RpService {

    /**
     * MapStruct's Mappers.getMapper returns the generated implementation; holding each in a static
     * field keeps one instance of each mapper for all services.
     */
    private static final PublicKeyCredentialCreationOptionsMapper CREATION_OPTION_MAPPER = Mappers
            .getMapper(PublicKeyCredentialCreationOptionsMapper.class);
    private static final PublicKeyCredentialRequestOptionsMapper REQUEST_OPTION_MAPPER = Mappers
            .getMapper(PublicKeyCredentialRequestOptionsMapper.class);
    private static final AttestationPublicKeyCredentialMapper ATTESTATION_PUBLIC_KEY_CREDENTIAL_MAPPER = Mappers
            .getMapper(AttestationPublicKeyCredentialMapper.class);
    private static final AssertionPublicKeyCredentialMapper ASSERTION_PUBLIC_KEY_CREDENTIAL_MAPPER = Mappers
            .getMapper(AssertionPublicKeyCredentialMapper.class);

    private final RpRestClient rpRestClient;
    /**
     * Parameter-name support with properties-based constructor detection lets Jackson build the
     * options DTOs through their constructors by argument name, which relies on parameter names
     * being kept at compile time. Dates are written as ISO strings rather than numeric timestamps.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new ParameterNamesModule())
            .setConstructorDetector(ConstructorDetector.USE_PROPERTIES_BASED)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    /**
     * The client constructor takes the base URL before the RP id, the reverse of this
     * constructor's order.
     */
    public RpService(String rpId, String baseUrl, String accessToken) {
        this.rpRestClient = new RpRestClient(baseUrl, rpId, accessToken);
    }

    /**
     * Checked exceptions from readValue, such as a JSON parse failure, escape unchecked through
     * SneakyThrows instead of being declared.
     */
    @SneakyThrows
    public ServerChallengeResponse<PublicKeyCredentialCreationOptions> getRegistrationOptions(
            UserDto userDto,
            AuthenticatorSelectionCriteriaDto authenticatorSelectionCriteria,
            AttestationConveyancePreferenceDto attestationConveyancePreference,
            List<PublicKeyCredentialHintDto> hints,
            List<AttestationFormatIdentifierDto> attestationFormatIdentifiers,
            Boolean excludeCredentials
    ) {
        RegistrationOptionsServerRequestDto requestOption = new RegistrationOptionsServerRequestDto(
                userDto,
                authenticatorSelectionCriteria,
                attestationConveyancePreference,
                hints,
                attestationFormatIdentifiers,
                excludeCredentials,
                20000L
        );

        // getData unwraps the reply envelope; the challenge carries both the serialized creation
        // options and the transaction id that sendRegistrationResult later takes.
        ChallengeDto challengeDto = rpRestClient.startRegistration(requestOption).getData();
        // The options arrive as JSON inside the challenge, so they are parsed into the DTO first
        // and only then mapped to the core model.
        PublicKeyCredentialCreationOptionsDto optionsDto = objectMapper.readValue(
                challengeDto.getOptions(),
                PublicKeyCredentialCreationOptionsDto.class
        );

        return new ServerChallengeResponse<>(
                challengeDto.getTransactionId(),
                CREATION_OPTION_MAPPER.fromDto(optionsDto)
        );
    }

    /**
     * Maps the core credential with its attestation response back to a DTO and sends it under the
     * transaction id from getRegistrationOptions. The boolean and null arguments are the same
     * fixed values used for every result request in this class. The full reply envelope is
     * returned rather than unwrapped, unlike the credential methods below.
     */
    public ServerResponseDto<RegistrationResultDto> sendRegistrationResult(PublicKeyCredential<AuthenticatorAttestationResponse> publicKeyCredential, String transactionId) {
        PublicKeyCredentialDto<AttestationResponseDto> publicKeyCredentialDto = ATTESTATION_PUBLIC_KEY_CREDENTIAL_MAPPER.toDto(publicKeyCredential);
        RegistrationResultsServerRequestDto resultRequest = new RegistrationResultsServerRequestDto(
                transactionId,
                false,
                null,
                publicKeyCredentialDto
        );
        return rpRestClient.finishRegistration(resultRequest);
    }

    /**
     * Mirrors getRegistrationOptions for the authentication ceremony: the request options come
     * back as JSON inside the challenge, are parsed into the request-options DTO and are mapped to
     * the core model alongside the transaction id.
     */
    @SneakyThrows
    public ServerChallengeResponse<PublicKeyCredentialRequestOptions> getAuthenticationOptions(
            String userId,
            UserVerificationRequirementDto userVerificationRequirement,
            AttestationConveyancePreferenceDto attestationConveyancePreference,
            List<PublicKeyCredentialHintDto> hints
    ) {
        AuthenticationOptionsServerRequestDto requestOption = new AuthenticationOptionsServerRequestDto(
                userId,
                userVerificationRequirement,
                hints,
                20000L
        );

        ChallengeDto challengeDto = rpRestClient.startAuthentication(requestOption).getData();
        PublicKeyCredentialRequestOptionsDto optionsDto = objectMapper.readValue(
                challengeDto.getOptions(),
                PublicKeyCredentialRequestOptionsDto.class
        );

        return new ServerChallengeResponse<>(
                challengeDto.getTransactionId(),
                REQUEST_OPTION_MAPPER.fromDto(optionsDto)
        );
    }

    /**
     * Builds the same request as getAuthenticationOptions but with no hints. The expected HTTP
     * status goes to the client, and the method returns the server's error body instead of a
     * challenge; the client decides what a status mismatch does.
     */
    public ServerErrorResponseDto getAuthenticationOptionsWithError(
            String userId,
            UserVerificationRequirementDto userVerificationRequirement,
            AttestationConveyancePreferenceDto attestationConveyancePreference,
            int expectedStatusCode
    ) {
        AuthenticationOptionsServerRequestDto requestOption = new AuthenticationOptionsServerRequestDto(
                userId,
                userVerificationRequirement,
                null,
                20000L
        );
        return rpRestClient.startAuthenticationWithError(requestOption, expectedStatusCode);
    }

    /**
     * Same flow as sendRegistrationResult, but the credential carries an assertion response and
     * goes to the authentication finish endpoint.
     */
    public ServerResponseDto<AuthenticationResultDto> sendAuthenticationResult(PublicKeyCredential<AuthenticatorAssertionResponse> publicKeyCredential, String transactionId) {
        PublicKeyCredentialDto<AssertionResponseDto> publicKeyCredentialDto = ASSERTION_PUBLIC_KEY_CREDENTIAL_MAPPER.toDto(publicKeyCredential);
        AuthenticationResultsServerRequestDto resultRequest = new AuthenticationResultsServerRequestDto(
                transactionId,
                false,
                null,
                publicKeyCredentialDto
        );
        return rpRestClient.finishAuthentication(resultRequest);
    }

    /**
     * Sends the same request as sendAuthenticationResult but passes the expected status to the
     * client and returns the error body rather than a result envelope.
     */
    public ServerErrorResponseDto sendAuthenticationResultWithError(PublicKeyCredential<AuthenticatorAssertionResponse> publicKeyCredential, String transactionId, int expectedStatusCode) {
        PublicKeyCredentialDto<AssertionResponseDto> publicKeyCredentialDto = ASSERTION_PUBLIC_KEY_CREDENTIAL_MAPPER.toDto(publicKeyCredential);
        AuthenticationResultsServerRequestDto resultRequest = new AuthenticationResultsServerRequestDto(
                transactionId,
                false,
                null,
                publicKeyCredentialDto
        );
        return rpRestClient.finishAuthenticationWithError(resultRequest, expectedStatusCode);
    }

    /**
     * From here down, each method calls one client endpoint and returns only the data part of the
     * reply, dropping the envelope.
     */
    public CredentialInfoListResponseDto getCredentialInfos(String userId) {
        return rpRestClient.getCredentialInfos(userId).getData();
    }

    public CredentialInfoResponseDto getCredentialInfo(String userId, String credentialId) {
        return rpRestClient.getCredentialInfo(userId, credentialId).getData();
    }

    /**
     * Inactivation and activation share one status-update endpoint and differ only in the status
     * value sent.
     */
    public CredentialIdDto inactivateCredential(String userId, String credentialId) {
        return rpRestClient.updateCredentialStatus(userId, credentialId, CredentialStatusDto.INACTIVE).getData();
    }

    public CredentialIdDto activateCredential(String userId, String credentialId) {
        return rpRestClient.updateCredentialStatus(userId, credentialId, CredentialStatusDto.ACTIVE).getData();
    }

    public CredentialIdDto deleteCredential(String userId, String credentialId) {
        return rpRestClient.deleteCredential(userId, credentialId).getData();
    }

    /**
     * Unlike deleteCredential, this returns a list-of-credential-ids response rather than a single
     * id.
     */
    public CredentialIdListResponseDto deleteUser(String userId) {
        return rpRestClient.deleteUser(userId).getData();
    }

    /**
     * The legacy credential goes to the server as given, with no mapping step, and the migrated
     * credential's data is returned.
     */
    public CredentialDto migrateCredential(LegacyCredentialDto legacyCredentialDto) {
        return rpRestClient.migrateCredential(legacyCredentialDto).getData();
    }
}
