// Stand-in for the RP server, which is not part of this project: serves on localhost exactly the
// endpoints RpRestClient and AdminRestClient call and keeps everything in memory.
package com.weldano.authentication.fido2.server.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ConstructorDetector;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.crypto.key.SubjectPublicKeyInfoUtil;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.DiscoverableCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.ServerResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialStatusUpdateDto;
import com.weldano.authentication.fido2.server.dto.migration.LegacyCredentialDto;
import com.weldano.authentication.fido2.server.dto.page.PageInfoDto;
import com.weldano.authentication.fido2.server.dto.page.PageResponseDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.rp.DefaultOptionsDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginSetDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpIdDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoListDto;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Started by {@link #main} with the system properties rp.stub.port (0 picks a free port) and
 * rp.stub.token, or by {@link #start} in-process. Requests are handled one at a time.
 */
public final class RpStubServer {
    /**
     * Configured as the REST clients configure theirs.
     */
    static final ObjectMapper JSON = new ObjectMapper()
            .registerModule(new ParameterNamesModule())
            .registerModule(new JavaTimeModule())
            .setConstructorDetector(ConstructorDetector.USE_PROPERTIES_BASED)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
    private static final String RP = "/v1/rps/([^/]+)";
    private static final String CREDENTIAL = "/v1/users/([^/]+)/credentials/([^/]+)";

    private final HttpServer server;
    private final String token;
    private final Map<String, StubRp> rps = new LinkedHashMap<>();
    private final List<Route> routes = List.of(
            route("GET", "/v1/rps", null, c -> new RpInfoListDto(
                    rps.values().stream().map(rp -> rp.info).collect(Collectors.toList()))),
            route("POST", "/v1/rps", RpInfoDto.class, this::createRp),
            route("GET", RP, null, c -> rp(c.path(1)).info),
            route("DELETE", RP, null, this::deleteRp),
            route("GET", RP + "/origins", null, c -> new OriginSetDto(rp(c.path(1)).info.getOrigins())),
            route("POST", RP + "/origins", OriginDto.class, c -> changeOrigin(c, true)),
            route("DELETE", RP + "/origins", OriginDto.class, c -> changeOrigin(c, false)),
            route("GET", RP + "/policy", null, c -> rp(c.path(1)).info.getPolicy()),
            route("PUT", RP + "/policy", PolicyInfoDto.class, this::updatePolicy),
            route("GET", RP + "/default-options", null, c -> rp(c.path(1)).defaultOptions),
            route("PUT", RP + "/default-options", DefaultOptionsDto.class, this::updateDefaultOptions),
            route("GET", RP + "/credentials", null, this::credentialPage),
            route("POST", "/v1/registration/request", RegistrationOptionsServerRequestDto.class,
                    c -> WebAuthnCeremonies.registrationOptions(c.rp(), c.body())),
            route("POST", "/v1/registration/response", RegistrationResultsServerRequestDto.class,
                    c -> WebAuthnCeremonies.register(c.rp(), c.body())),
            route("POST", "/v1/authentication/request", AuthenticationOptionsServerRequestDto.class,
                    c -> WebAuthnCeremonies.authenticationOptions(c.rp(), c.body())),
            route("POST", "/v1/authentication/response", AuthenticationResultsServerRequestDto.class,
                    c -> WebAuthnCeremonies.authenticate(c.rp(), c.body())),
            route("GET", "/v1/users/([^/]+)/credentials", null, this::credentialInfos),
            route("GET", CREDENTIAL, null,
                    c -> new CredentialInfoResponseDto(c.rp().credential(c.path(1), c.path(2)).toInfo())),
            route("PATCH", CREDENTIAL, CredentialStatusUpdateDto.class, this::updateCredential),
            route("DELETE", CREDENTIAL, null, this::deleteCredential),
            route("DELETE", "/v1/users/([^/]+)", null, this::deleteUser),
            route("POST", "/v1/migration", LegacyCredentialDto.class, this::migrate));

    private RpStubServer(HttpServer server, String token) {
        this.server = server;
        this.token = token;
    }

    public static void main(String[] args) throws Exception {
        RpStubServer stub = start(Integer.getInteger("rp.stub.port", 8080), System.getProperty("rp.stub.token"));
        System.out.println("RP server stand-in listening on http://127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }

    public static RpStubServer start(int port, String token) throws IOException {
        RpStubServer stub = new RpStubServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0),
                Objects.requireNonNull(token, "rp.stub.token is not set"));
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new StubException(401, "Wrong access token");
            }
            answer = new ServerResponseDto<>(dispatch(exchange));
        } catch (Exception e) {
            // Bad input and failed checks surface as these exceptions from Jackson, the converters
            // and the verifier; any other runtime exception is a fault of the stand-in.
            boolean badInput = e instanceof IOException || e instanceof GeneralSecurityException
                    || e instanceof IllegalArgumentException || e instanceof NoSuchElementException;
            StubException failure = e instanceof StubException ? (StubException) e
                    : new StubException(badInput ? 400 : 500, e.toString());
            status = failure.status;
            answer = failure.toDto(e);
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                Object body = route.body == null ? null : read(exchange, route.body);
                return route.endpoint.answer(new Call(exchange, matcher, body));
            }
        }
        throw new StubException(404, "No endpoint " + exchange.getRequestMethod() + " " + path);
    }

    private static Object read(HttpExchange exchange, Class<?> type) throws IOException {
        Object body = JSON.readValue(exchange.getRequestBody(), type);
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(body);
        if (!violations.isEmpty()) {
            throw new StubException(400, violations.stream()
                    .map(v -> v.getPropertyPath() + " " + v.getMessage())
                    .sorted()
                    .collect(Collectors.joining(", ")));
        }
        return body;
    }

    private StubRp rp(String rpId) {
        StubRp rp = rps.get(rpId);
        if (rp == null) {
            throw new StubException(404, "Unknown RP " + rpId);
        }
        return rp;
    }

    private RpIdDto createRp(Call c) {
        RpInfoDto info = c.body();
        if (rps.putIfAbsent(info.getId(), new StubRp(info)) != null) {
            throw new StubException(409, "RP " + info.getId() + " already exists");
        }
        return new RpIdDto(info.getId());
    }

    private RpIdDto deleteRp(Call c) {
        RpIdDto id = rp(c.path(1)).id();
        rps.remove(id.getRpId());
        return id;
    }

    private RpIdDto changeOrigin(Call c, boolean add) {
        StubRp rp = rp(c.path(1));
        String origin = c.<OriginDto>body().getOrigin();
        Set<String> origins = new LinkedHashSet<>(rp.info.getOrigins());
        if (add && !origins.add(origin)) {
            throw new StubException(409, "Origin " + origin + " is already registered");
        }
        if (!add && !origins.remove(origin)) {
            throw new StubException(404, "Origin " + origin + " is not registered");
        }
        rp.update(origins, rp.info.getPolicy());
        return rp.id();
    }

    private RpIdDto updatePolicy(Call c) {
        StubRp rp = rp(c.path(1));
        rp.update(rp.info.getOrigins(), c.body());
        return rp.id();
    }

    private RpIdDto updateDefaultOptions(Call c) {
        StubRp rp = rp(c.path(1));
        rp.defaultOptions = c.body();
        return rp.id();
    }

    /**
     * Query page (from 0, default 0), size (default 20) and sort ("field" or "field,desc", a
     * property of CredentialDto); without sort the credentials keep their registration order.
     */
    private PageResponseDto<CredentialDto> credentialPage(Call c) {
        Map<String, String> query = c.query();
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        List<CredentialDto> all = rp(c.path(1)).credentials.values().stream()
                .map(StubCredential::toDto)
                .collect(Collectors.toCollection(ArrayList::new));
        if (query.containsKey("sort")) {
            String[] sort = query.get("sort").split(",");
            Comparator<CredentialDto> order = Comparator.comparing(d -> JSON.valueToTree(d).path(sort[0]).asText());
            all.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        int from = Math.min(page * size, all.size());
        return new PageResponseDto<>(all.subList(from, Math.min(from + size, all.size())),
                new PageInfoDto(page, size, all.size(), (all.size() + size - 1) / size));
    }

    private CredentialInfoListResponseDto credentialInfos(Call c) {
        List<StubCredential> credentials = c.rp().credentialsOf(c.path(1));
        if (credentials.isEmpty()) {
            throw StubException.unknownUser(c.path(1));
        }
        return new CredentialInfoListResponseDto(
                credentials.stream().map(StubCredential::toInfo).collect(Collectors.toList()));
    }

    private CredentialIdDto updateCredential(Call c) {
        StubCredential credential = c.rp().credential(c.path(1), c.path(2));
        CredentialStatusUpdateDto update = c.body();
        credential.status = update.getStatus();
        credential.lastStatusChanged = ZonedDateTime.now();
        return new CredentialIdDto(credential.credentialId);
    }

    private CredentialIdDto deleteCredential(Call c) {
        StubRp rp = c.rp();
        rp.credentials.remove(rp.credential(c.path(1), c.path(2)).credentialId);
        return new CredentialIdDto(c.path(2));
    }

    private CredentialIdListResponseDto deleteUser(Call c) {
        StubRp rp = c.rp();
        if (rp.credentialsOf(c.path(1)).isEmpty()) {
            throw StubException.unknownUser(c.path(1));
        }
        List<String> credentialIds = rp.credentialsOf(c.path(1)).stream()
                .map(credential -> credential.credentialId)
                .collect(Collectors.toList());
        credentialIds.forEach(rp.credentials::remove);
        return new CredentialIdListResponseDto(credentialIds);
    }

    /**
     * The legacy public key is the base64url of its X.509 SubjectPublicKeyInfo.
     */
    private CredentialDto migrate(Call c) throws GeneralSecurityException {
        LegacyCredentialDto legacy = c.body();
        AttestationTypeDto attestationType = legacy.getAttestationType() == null
                ? AttestationTypeDto.NONE : legacy.getAttestationType();
        StubCredential credential = StubCredential.builder()
                .userId(legacy.getUserId())
                .credentialId(legacy.getCredentialId())
                .aaguid(legacy.getAaguid())
                .publicKey(COSEPublicKeyUtil.getCOSEPublicKey(
                        SubjectPublicKeyInfoUtil.getPublicKey(Base64.getUrlDecoder().decode(legacy.getPublicKey())),
                        COSEAlgorithmIdentifier.find(legacy.getPublicKeyAlgorithm().getValue())))
                .signCount(legacy.getSignCount())
                .discoverableCredential(DiscoverableCredentialDto.UNKNOWN)
                .attestationType(attestationType)
                .attestationTypes(List.of(attestationType))
                .attestationFormat(legacy.getAttestationFormat())
                .attestationFormats(List.of(legacy.getAttestationFormat()))
                .transports(legacy.getTransports())
                .registrationDate(legacy.getRegistrationDate())
                .build();
        c.rp().add(credential);
        return credential.toDto();
    }

    private interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    @Value
    private static class Route {
        String method;
        Pattern path;
        Class<?> body;
        Endpoint endpoint;
    }

    private static Route route(String method, String path, Class<?> body, Endpoint endpoint) {
        return new Route(method, Pattern.compile(path), body, endpoint);
    }

    @RequiredArgsConstructor
    private final class Call {
        private final HttpExchange exchange;
        private final Matcher path;
        private final Object body;

        String path(int group) {
            return path.group(group);
        }

        @SuppressWarnings("unchecked")
        <T> T body() {
            return (T) body;
        }

        /**
         * The RP of the RpRestClient endpoints, named by a header.
         */
        StubRp rp() {
            return RpStubServer.this.rp(exchange.getRequestHeaders().getFirst("X-WebAuthentication-RpId"));
        }

        Map<String, String> query() {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            return query;
        }
    }
}
