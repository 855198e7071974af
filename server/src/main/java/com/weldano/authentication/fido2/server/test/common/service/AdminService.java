/*
 * Gives tests an admin API that returns payloads directly. Each success method forwards to one
 * AdminRestClient, built in the constructor, and unwraps the response envelope with getData().
 * Each WithError method hands back the client's error DTO unchanged. It covers RP info, origins,
 * policy, default options and paged credential listing for an RP, and it keeps no state beyond the
 * client.
 */
package com.weldano.authentication.fido2.server.test.common.service;

import com.weldano.authentication.fido2.server.dto.common.ServerErrorResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.page.PageResponseDto;
import com.weldano.authentication.fido2.server.dto.rp.DefaultOptionsDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginSetDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpIdDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoListDto;
import com.weldano.authentication.fido2.server.test.common.http.AdminRestClient;

import java.util.HashMap;
import java.util.Map;

public class AdminService {
    private final AdminRestClient adminRestClient;

    /**
     * The client is built once from the base URL and token, so every call from this instance uses
     * the same credentials.
     */
    public AdminService(String baseUrl, String accessToken) {
        this.adminRestClient = new AdminRestClient(baseUrl, accessToken);
    }

    public RpInfoDto getRpInfo(String rpId) {
        // Only the payload is returned, and the rest of the envelope is discarded. The same
        // unwrapping pattern applies to every non-error method below.
        return adminRestClient.getRpInfo(rpId).getData();
    }

    public ServerErrorResponseDto getRpInfoWithError(String rpId, int expectedStatusCode) {
        // Returned unchanged, with the expected status handed to the client; the same pass-through
        // holds for every WithError method.
        return adminRestClient.getRpInfoWithError(rpId, expectedStatusCode);
    }

    public RpInfoListDto getRpInfoList() {
        return adminRestClient.getRpInfoList().getData();
    }

    public RpIdDto createRpInfo(RpInfoDto rpInfoDto) {
        return adminRestClient.createRpInfo(rpInfoDto).getData();
    }

    public ServerErrorResponseDto createRpInfoWithError(RpInfoDto rpInfoDto, int expectedStatusCode) {
        return adminRestClient.createRpInfoWithError(rpInfoDto, expectedStatusCode);
    }

    public RpIdDto deleteRpInfo(String rpId) {
        return adminRestClient.deleteRpInfo(rpId).getData();
    }

    public OriginSetDto getOrigins(String rpId) {
        return adminRestClient.getOrigins(rpId).getData();
    }

    public RpIdDto addOrigin(String rpId, OriginDto originDto) {
        return adminRestClient.addOrigin(rpId, originDto).getData();
    }

    public ServerErrorResponseDto addOriginWithError(String rpId, OriginDto originDto, int expectedStatusCode) {
        return adminRestClient.addOriginWithError(rpId, originDto, expectedStatusCode);
    }

    public RpIdDto deleteOrigin(String rpId, OriginDto originDto) {
        return adminRestClient.deleteOrigin(rpId, originDto).getData();
    }

    public ServerErrorResponseDto deleteOriginWithError(String rpId, OriginDto originDto, int expectedStatusCode) {
        return adminRestClient.deleteOriginWithError(rpId, originDto, expectedStatusCode);
    }

    public PolicyInfoDto getPolicyInfo(String rpId) {
        return adminRestClient.getPolicyInfo(rpId).getData();
    }

    public ServerErrorResponseDto getPolicyInfoWithError(String rpId, int expectedStatusCode) {
        return adminRestClient.getPolicyInfoWithError(rpId, expectedStatusCode);
    }

    public RpIdDto updatePolicyInfo(String rpId, PolicyInfoDto policyInfoDto) {
        return adminRestClient.updatePolicyInfo(rpId, policyInfoDto).getData();
    }

    public DefaultOptionsDto getDefaultOptions(String rpId) {
        return adminRestClient.getDefaultOptions(rpId).getData();
    }

    public ServerErrorResponseDto getDefaultOptionsWithError(String rpId, int expectedStatusCode) {
        return adminRestClient.getDefaultOptionsWithError(rpId, expectedStatusCode);
    }

    public RpIdDto updateDefaultOptions(String rpId, DefaultOptionsDto defaultOptionsDto) {
        return adminRestClient.updateDefaultOptions(rpId, defaultOptionsDto).getData();
    }

    /**
     * Builds the query only from non-null arguments, so passing null leaves a parameter out of the
     * map. For example, page=0, size=null, sort="id,desc" yields {page=0, sort=id,desc}; zero is
     * kept because only null is tested. HashMap gives no ordering of the entries.
     */
    public PageResponseDto<CredentialDto> getCredentials(String rpId, Integer page, Integer size, String sort) {
        Map<String, Object> queryParams = new HashMap<>();
        if (page != null) queryParams.put("page", page);
        if (size != null) queryParams.put("size", size);
        if (sort != null) queryParams.put("sort", sort);

        // When all three arguments are null, the empty map is still passed to the client.
        return adminRestClient.getUserCredentials(rpId, queryParams).getData();
    }
}
