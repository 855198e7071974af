/*
 * Base for the service tests. It starts one stub server per test class with a fixed token and
 * shares an AdminService built on it. Before each test it creates a new RP, whose random id keeps
 * tests from sharing state. Subclasses use rpId, origin, admin and rp directly, and build RP and
 * legacy credential DTOs with the two static helpers.
 */
package com.weldano.authentication.fido2.server.test.common.service;

import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.migration.LegacyCredentialDto;
import com.weldano.authentication.fido2.server.dto.registration.COSEAlgorithmIdentifierDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;
import com.weldano.authentication.fido2.server.stub.RpStubServer;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the RP server stand-in on a free port for the test class and creates a fresh RP, with
 * one origin, before each test.
 */
abstract class StubServerTest {
    /**
     * Token the stub is started with; AdminService and RpService send it, and AdminServiceTest
     * shows that any other token gets 401.
     */
    static final String TOKEN = "stub-token";
    private static RpStubServer stub;
    static String baseUrl;
    static AdminService admin;
    String rpId;
    String origin;
    RpService rp;

    @BeforeAll
    static void startStub() throws Exception {
        // Port 0 lets the stub pick a free port, which getPort then supplies for the base URL.
        stub = RpStubServer.start(0, TOKEN);
        baseUrl = "http://127.0.0.1:" + stub.getPort();
        admin = new AdminService(baseUrl, TOKEN);
    }

    @AfterAll
    static void stopStub() {
        stub.stop();
    }

    @BeforeEach
    void createRp() {
        rpId = "rp-" + UUID.randomUUID().toString().substring(0, 8) + ".example.com";
        origin = "https://" + rpId;
        admin.createRpInfo(rpInfo(rpId, origin));
        rp = new RpService(rpId, baseUrl, TOKEN);
    }

    static RpInfoDto rpInfo(String rpId, String origin) {
        // Two true flags, one origin and a policy with every field null; AdminServiceTest compares
        // fetched info with this value, so the server must store it unchanged.
        return new RpInfoDto(rpId, "Test RP", true, true, Set.of(origin), new PolicyInfoDto(null, null, null, null, null));
    }

    /**
     * A credential of an older server: a fresh P-256 key in X.509 form.
     */
    static LegacyCredentialDto legacyCredential(String userId) throws Exception {
        // Each call makes a new key pair, so every credential has its own public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // The credential id is the unpadded base64url form of a random UUID string's bytes, so ids
        // differ between calls and pass the base64url checks.
        return new LegacyCredentialDto(userId, base64.encodeToString(UUID.randomUUID().toString().getBytes()),
                "00000000-0000-0000-0000-000000000000", AttestationTypeDto.NONE, AttestationFormatIdentifierDto.NONE,
                base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded()),
                COSEAlgorithmIdentifierDto.ES256, 7, ZonedDateTime.now(), List.of(AuthenticatorTransportDto.USB));
    }
}
