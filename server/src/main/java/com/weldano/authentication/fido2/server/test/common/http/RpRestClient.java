/*
 * Wraps the relying-party HTTP API for tests: the constructor builds one request template with the
 * base URI, an RP-id header, a bearer token and a shared Jackson mapper. Every call method starts
 * from that template, adds a JSON body or path parameters, asserts a status code, and deserializes
 * the body into a typed DTO. Registration and authentication each have a request endpoint that
 * returns a ChallengeDto and a response endpoint that takes the result. The credential, user and
 * migration calls stand alone. The instance holds only the two immutable specifications, so one
 * client can serve many calls.
 */
package com.weldano.authentication.fido2.server.test.common.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ConstructorDetector;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.common.ChallengeDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.common.ServerErrorResponseDto;
import com.weldano.authentication.fido2.server.dto.common.ServerResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialStatusUpdateDto;
import com.weldano.authentication.fido2.server.dto.migration.LegacyCredentialDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultsServerRequestDto;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.common.mapper.TypeRef;
import io.restassured.config.LogConfig;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;
import io.restassured.http.ContentType;
import io.restassured.response.ExtractableResponse;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;
import io.restassured.specification.ResponseSpecification;

public class RpRestClient {
    /**
     * Shared base for every request: base URI, both headers and the custom mapper config. Each
     * method layers its own content type, body and path parameters on top through spec().
     */
    private final RequestSpecification requestSpecification;
    /**
     * Built with no expectations, so it checks nothing by itself. Each method adds its own
     * statusCode assertion after applying it.
     */
    private final ResponseSpecification responseSpecification;

    /**
     * ParameterNamesModule together with properties-based constructor detection lets the mapper
     * read DTOs through constructor parameter names, including single-argument constructors.
     * Disabling timestamps makes java.time values serialize as ISO-8601 strings instead of
     * numbers.
     */
    public RpRestClient(String baseUrl, String rpId, String accessToken) {
        // ObjectMapper 직접 설정
        ObjectMapper objectMapper = new ObjectMapper()
                .registerModule(new ParameterNamesModule())
                .registerModule(new JavaTimeModule())
                .setConstructorDetector(ConstructorDetector.USE_PROPERTIES_BASED)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        // The factory lambda ignores the requested type and charset and always returns the one
        // mapper above, so request bodies and every TypeRef read use the same modules and
        // settings. Request and response are logged only when a validation such as a statusCode
        // check fails, which keeps passing runs quiet.
        RestAssuredConfig config = new RestAssuredConfig()
                .objectMapperConfig(new ObjectMapperConfig()
                        .jackson2ObjectMapperFactory((cls, charset) -> objectMapper))
                .logConfig(new LogConfig().enableLoggingOfRequestAndResponseIfValidationFails());

        // The token is joined to "Bearer " by string concatenation, so a null token is sent as the
        // text "Bearer null" rather than dropping the header. config(config) is applied after
        // build() so the spec carries the mapper and logging settings.
        RequestSpecification requestSpecification = new RequestSpecBuilder()
                .setBaseUri(baseUrl)
                .addHeader("X-WebAuthentication-RpId", rpId)
                .addHeader("Authorization", "Bearer " + accessToken)
                .build()
                .config(config);

        ResponseSpecification responseSpecification = new ResponseSpecBuilder()
                .build();

        this.requestSpecification = requestSpecification;
        this.responseSpecification = responseSpecification;
    }

    public ServerResponseDto<ChallengeDto> startRegistration(
            RegistrationOptionsServerRequestDto serverRequestDto
    ) {
        // Sends the options request as JSON. Unless the status is 200, RestAssured throws an
        // AssertionError, and the config then logs the exchange.
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(serverRequestDto)
                .when()
                .post("/v1/registration/request")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        // The anonymous TypeRef subclass keeps the generic argument, which type erasure would
        // otherwise lose, so the data field is built as a ChallengeDto rather than a generic map.
        return response.body().as(new TypeRef<ServerResponseDto<ChallengeDto>>() {});
    }

    public ServerResponseDto<RegistrationResultDto> finishRegistration(
            RegistrationResultsServerRequestDto serverResultDto
    ) {
        // Same flow as startRegistration, but against the response endpoint, with the result DTO
        // serialized by the shared mapper.
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(serverResultDto)
                .when()
                .post("/v1/registration/response")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RegistrationResultDto>>() {});
    }

    public ServerResponseDto<ChallengeDto> startAuthentication(
            AuthenticationOptionsServerRequestDto serverRequestDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(serverRequestDto)
                .when()
                .post("/v1/authentication/request")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<ChallengeDto>>() {});
    }

    public ServerErrorResponseDto startAuthenticationWithError(
            AuthenticationOptionsServerRequestDto serverRequestDto,
            int expectedStatusCode
    ) {
        // Same request as startAuthentication, but it asserts the caller's expected status (for
        // example 400) instead of 200. Any other status, including 200, makes the call throw
        // before the body is read.
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(serverRequestDto)
                .when()
                .post("/v1/authentication/request")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        // The body is read as the error envelope, not as ServerResponseDto.
        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<AuthenticationResultDto> finishAuthentication(
            AuthenticationResultsServerRequestDto serverResultDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(serverResultDto)
                .when()
                .post("/v1/authentication/response")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<AuthenticationResultDto>>() {});
    }

    public ServerErrorResponseDto finishAuthenticationWithError(
            AuthenticationResultsServerRequestDto serverResultDto,
            int expectedStatusCode
    ) {
        // Mirrors startAuthenticationWithError for the response endpoint: a status other than
        // expectedStatusCode throws, otherwise the error envelope is returned.
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(serverResultDto)
                .when()
                .post("/v1/authentication/response")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<CredentialInfoListResponseDto> getCredentialInfos(
            String userId
    ) {
        // No content type or body is set, because this GET carries only the userId, which is
        // substituted into {userId}.
        ExtractableResponse<Response> resultResponse = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("userId", userId)
                .when()
                .get("/v1/users/{userId}/credentials")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return resultResponse.body().as(
                new TypeRef<ServerResponseDto<CredentialInfoListResponseDto>>() {
                }
        );
    }

    public ServerResponseDto<CredentialInfoResponseDto> getCredentialInfo(
            String userId,
            String credentialId
    ) {
        // pathParams takes alternating name/value pairs, here filling both {userId} and
        // {credentialId} in the template.
        ExtractableResponse<Response> resultResponse = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParams("userId", userId, "credentialId", credentialId)
                .when()
                .get("/v1/users/{userId}/credentials/{credentialId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return resultResponse.body().as(
                new TypeRef<ServerResponseDto<CredentialInfoResponseDto>>() {
                }
        );
    }

    public ServerResponseDto<CredentialIdDto> updateCredentialStatus(
            String userId,
            String credentialId,
            CredentialStatusDto status
    ) {
        // The status is wrapped in CredentialStatusUpdateDto, so the PATCH body has that DTO's
        // serialized shape rather than the bare status value.
        ExtractableResponse<Response> resultResponse = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParams("userId", userId, "credentialId", credentialId)
                .body(new CredentialStatusUpdateDto(status))
                .when()
                .patch("/v1/users/{userId}/credentials/{credentialId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return resultResponse.body().as(
                new TypeRef<ServerResponseDto<CredentialIdDto>>() {
                }
        );
    }

    public ServerResponseDto<CredentialIdDto> deleteCredential(
            String userId,
            String credentialId
    ) {
        // DELETE with no body; a 200 reply is parsed with a CredentialIdDto payload.
        ExtractableResponse<Response> resultResponse = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParams("userId", userId, "credentialId", credentialId)
                .when()
                .delete("/v1/users/{userId}/credentials/{credentialId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return resultResponse.body().as(
                new TypeRef<ServerResponseDto<CredentialIdDto>>() {
                }
        );
    }

    public ServerResponseDto<CredentialIdListResponseDto> deleteUser(
            String userId
    ) {
        // Unlike deleteCredential, the payload here is read as CredentialIdListResponseDto, a
        // list-shaped result for the whole user path.
        ExtractableResponse<Response> resultResponse = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("userId", userId)
                .when()
                .delete("/v1/users/{userId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return resultResponse.body().as(
                new TypeRef<ServerResponseDto<CredentialIdListResponseDto>>() {
                }
        );
    }

    public ServerResponseDto<CredentialDto> migrateCredential(
            LegacyCredentialDto legacyCredentialDto
    ) {
        // Unlike every other method here, no statusCode is asserted. The body is therefore
        // deserialized as ServerResponseDto<CredentialDto> for any status, and the config's
        // failure logging does not trigger.
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(legacyCredentialDto)
                .when()
                .post("/v1/migration")
                .then()
                .spec(this.responseSpecification)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<CredentialDto>>() {});
    }
}
