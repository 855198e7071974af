package com.weldano.authentication.fido2.server.test.common.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ConstructorDetector;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.weldano.authentication.fido2.server.dto.common.ServerErrorResponseDto;
import com.weldano.authentication.fido2.server.dto.common.ServerResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.page.PageResponseDto;
import com.weldano.authentication.fido2.server.dto.rp.DefaultOptionsDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginSetDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpIdDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoListDto;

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

import java.util.Map;

/**
 * Test client for the admin endpoints. Unlike RpRestClient it sends no RP id header: the RP id is
 * a path segment of each call, so one instance serves every RP.
 */
public class AdminRestClient {
    private final RequestSpecification requestSpecification;
    private final ResponseSpecification responseSpecification;

    public AdminRestClient(String baseUrl, String accessToken) {
        ObjectMapper objectMapper = new ObjectMapper()
                .registerModule(new ParameterNamesModule())
                .registerModule(new JavaTimeModule())
                .setConstructorDetector(ConstructorDetector.USE_PROPERTIES_BASED)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        RestAssuredConfig config = new RestAssuredConfig()
                .objectMapperConfig(new ObjectMapperConfig()
                        .jackson2ObjectMapperFactory((cls, charset) -> objectMapper))
                .logConfig(new LogConfig().enableLoggingOfRequestAndResponseIfValidationFails());

        RequestSpecification requestSpecification = new RequestSpecBuilder()
                .setBaseUri(baseUrl)
                .addHeader("Authorization", "Bearer " + accessToken)
                .build()
                .config(config);

        ResponseSpecification responseSpecification = new ResponseSpecBuilder()
                .build();

        this.requestSpecification = requestSpecification;
        this.responseSpecification = responseSpecification;
    }

    public ServerResponseDto<RpInfoListDto> getRpInfoList() {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .when()
                .get("/v1/rps")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpInfoListDto>>() {});
    }

    public ServerResponseDto<RpIdDto> createRpInfo(
            RpInfoDto rpInfoDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(rpInfoDto)
                .when()
                .post("/v1/rps")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpIdDto>>() {});
    }

    public ServerErrorResponseDto createRpInfoWithError(
            RpInfoDto rpInfoDto,
            int expectedStatusCode
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .body(rpInfoDto)
                .when()
                .post("/v1/rps")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<RpInfoDto> getRpInfo(
            String rpId
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpInfoDto>>() {});
    }

    public ServerErrorResponseDto getRpInfoWithError(
            String rpId,
            int expectedStatusCode
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<RpIdDto> deleteRpInfo(
            String rpId
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .delete("/v1/rps/{rpId}")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpIdDto>>() {});
    }

    public ServerResponseDto<OriginSetDto> getOrigins(
            String rpId
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}/origins")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<OriginSetDto>>() {});
    }

    public ServerResponseDto<RpIdDto> addOrigin(
            String rpId,
            OriginDto originDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParam("rpId", rpId)
                .body(originDto)
                .when()
                .post("/v1/rps/{rpId}/origins")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpIdDto>>() {});
    }

    public ServerErrorResponseDto addOriginWithError(
            String rpId,
            OriginDto originDto,
            int expectedStatusCode
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParam("rpId", rpId)
                .body(originDto)
                .when()
                .post("/v1/rps/{rpId}/origins")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<RpIdDto> deleteOrigin(
            String rpId,
            OriginDto originDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParam("rpId", rpId)
                .body(originDto)
                .when()
                .delete("/v1/rps/{rpId}/origins")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpIdDto>>() {});
    }

    public ServerErrorResponseDto deleteOriginWithError(
            String rpId,
            OriginDto originDto,
            int expectedStatusCode
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParam("rpId", rpId)
                .body(originDto)
                .when()
                .delete("/v1/rps/{rpId}/origins")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<PolicyInfoDto> getPolicyInfo(
            String rpId
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}/policy")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<PolicyInfoDto>>() {});
    }

    public ServerErrorResponseDto getPolicyInfoWithError(
            String rpId,
            int expectedStatusCode
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}/policy")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<RpIdDto> updatePolicyInfo(
            String rpId,
            PolicyInfoDto policyInfoDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParam("rpId", rpId)
                .body(policyInfoDto)
                .when()
                .put("/v1/rps/{rpId}/policy")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpIdDto>>() {});
    }

    public ServerResponseDto<DefaultOptionsDto> getDefaultOptions(
            String rpId
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}/default-options")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<DefaultOptionsDto>>() {});
    }

    public ServerErrorResponseDto getDefaultOptionsWithError(
            String rpId,
            int expectedStatusCode
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .when()
                .get("/v1/rps/{rpId}/default-options")
                .then()
                .spec(this.responseSpecification)
                .statusCode(expectedStatusCode)
                .extract();

        return response.body().as(new TypeRef<ServerErrorResponseDto>() {});
    }

    public ServerResponseDto<RpIdDto> updateDefaultOptions(
            String rpId,
            DefaultOptionsDto defaultOptionsDto
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .contentType(ContentType.JSON)
                .pathParam("rpId", rpId)
                .body(defaultOptionsDto)
                .when()
                .put("/v1/rps/{rpId}/default-options")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<RpIdDto>>() {});
    }

    public ServerResponseDto<PageResponseDto<CredentialDto>> getUserCredentials(
            String rpId,
            Map<String, Object> queryParams
    ) {
        ExtractableResponse<Response> response = RestAssured.given()
                .spec(this.requestSpecification)
                .pathParam("rpId", rpId)
                .queryParams(queryParams)
                .when()
                .get("/v1/rps/{rpId}/credentials")
                .then()
                .spec(this.responseSpecification)
                .statusCode(200)
                .extract();

        return response.body().as(new TypeRef<ServerResponseDto<PageResponseDto<CredentialDto>>>() {});
    }
}
