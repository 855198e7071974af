/*
 * Checks each custom Bean Validation constraint of the DTOs against values it must accept and
 * reject, with one parameterised run per row. Each row from constraints names the constraint and
 * gives a function that places a value in a DTO, the property path the violation must carry, and
 * the two value lists. acceptsAndRejects applies the function to every value and validates the
 * result with the single shared validator.
 */
package com.weldano.authentication.fido2.server.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldano.authentication.fido2.server.dto.authentication.AuthenticationOptionsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorDisplayInfoDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialIdListResponseDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialStatusUpdateDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.dto.registration.RegistrationResultsServerRequestDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginSetDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpIdDto;
import com.weldano.authentication.fido2.server.dto.user.RpUserCredentialsDto;

import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each row builds an otherwise valid DTO around one value and validates it as the RP server does:
 * an accepted value gives no violation, a rejected one exactly one at the constrained path.
 */
class ConstraintsTest {
    /**
     * Built once and shared by every row.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
    /**
     * Prefix that SVG icon values must carry; rows append base64 payloads to it.
     */
    private static final String SVG = "data:image/svg+xml;base64,";
    private static final String NIL = "00000000-0000-0000-0000-000000000000";

    /**
     * The row functions cast from Object, so their casts are unchecked.
     */
    @SuppressWarnings("unchecked")
    static Stream<Arguments> constraints() {
        // Base64UrlSafe accepts null and the empty string, while CredentialId rejects both and
        // Base64UrlSafeCollection rejects a null element. Element rows use container paths: index
        // 1 for the list, since the value comes after AAEC, and no index for the set.
        // SingleFieldUpdate sits on the class, so its path is empty and the function passes the
        // DTO through. Origin accepts http for localhost and an android apk-key-hash with a value,
        // and WebOrigin rejects the android form. RpId rejects upper case, ports, paths, IP
        // addresses and labels starting or ending with a hyphen.
        return Stream.of(
                row("Base64EncodedSvgDataUri", v -> new AuthenticatorDisplayInfoDto("key", (String) v, null), "lightIcon",
                        list(null, SVG + "PHN2Zy8+", SVG + "PHN2Zy8"),
                        list("", "data:image/png;base64,PHN2Zy8+", SVG + "PHN2Zy8-", SVG + "PH!2Zy8+")),
                row("Base64UrlSafe", v -> new AuthenticationOptionsServerRequestDto((String) v, null, null, null), "userId",
                        list(null, "", "AAEC-_9z", "AAE"),
                        list("AAEC+/9z", "AAE=", "AAECA", "AA EC")),
                row("Base64UrlSafeCollection", v -> new RpUserCredentialsDto((List<String>) v, List.of()), "active",
                        list(List.of(), List.of("AAEC", "-_8")),
                        list(List.of("AAEC", "AA+C"), Collections.singletonList(null))),
                row("CredentialId", v -> new CredentialIdDto((String) v), "credentialId",
                        list("AAEC", "-_8"),
                        list(null, "", "AA+C")),
                row("CredentialId (element)", v -> new CredentialIdListResponseDto(List.of("AAEC", (String) v)), "credentialIds[1].<list element>",
                        list("-_8"),
                        list("", "AA/C")),
                row("NotEmptyIfPresent", v -> new PolicyInfoDto((Set<String>) v, null, null, null, null), "acceptableAuthenticators",
                        list(null, Set.of(NIL)),
                        list(Set.of())),
                row("Origin", v -> new OriginDto((String) v), "origin",
                        list("https://example.com", "https://login.example.com:8443", "http://localhost:8080", "android:apk-key-hash:AAEC-_9z"),
                        list("https://example.com/", "https://example.com/path", "http://example.com", "example.com", "ftp://example.com",
                                "https://192.168.0.1", "https://example.com:0", "android:apk-key-hash:")),
                row("Origin (element)", v -> new OriginSetDto(Set.of((String) v)), "origins[].<iterable element>",
                        list("https://example.com"),
                        list("https://example.com?q")),
                row("RpId", v -> new RpIdDto((String) v), "rpId",
                        list("example.com", "login.example.com", "localhost", "xn--bcher-kva.example", "a-b.example.com"),
                        list("https://example.com", "example.com:443", "example.com/", "192.168.0.1", "-a.example.com",
                                "a-.example.com", "a..com", "Example.com", "")),
                row("SingleFieldUpdate", v -> v, "",
                        list(new CredentialStatusUpdateDto(CredentialStatusDto.ACTIVE), new CredentialStatusUpdateDto(true)),
                        list(new CredentialStatusUpdateDto(CredentialStatusDto.INACTIVE, true), new CredentialStatusUpdateDto(null, null))),
                row("TrueIfPresent", v -> new CredentialStatusUpdateDto((Boolean) v), "upgradeToUserVerifyingCredential",
                        list(true),
                        list(false)),
                row("UUID", v -> new CredentialDto("AAEC", "AAEC", (String) v, CredentialStatusDto.ACTIVE, ZonedDateTime.now()), "aaguid",
                        list(NIL, "f8a011f3-8c0a-4d15-8006-17111f9edc7d", "F8A011F3-8C0A-4D15-8006-17111F9EDC7D"),
                        list("f8a011f38c0a4d15800617111f9edc7d", "f8a011f3-8c0a-4d15-8006-17111f9edc7", "g8a011f3-8c0a-4d15-8006-17111f9edc7d")),
                row("UniqueElements", v -> new AuthenticationOptionsServerRequestDto(null, null, (List<PublicKeyCredentialHintDto>) v, null), "hints",
                        list(null, List.of(PublicKeyCredentialHintDto.SECURITY_KEY, PublicKeyCredentialHintDto.HYBRID)),
                        list(List.of(PublicKeyCredentialHintDto.HYBRID, PublicKeyCredentialHintDto.HYBRID))),
                row("WebOrigin", v -> new RegistrationResultsServerRequestDto("tx", true, (String) v, new PublicKeyCredentialDto<>("AAEC", "AAEC",
                                new AttestationResponseDto("AAEC", "AAEC", null), null, null, PublicKeyCredentialTypeDto.PUBLIC_KEY)), "topOrigin",
                        list(null, "https://example.com", "https://example.com:65535", "http://localhost"),
                        list("http://example.com", "https://example.com/", "https://example.com:65536", "android:apk-key-hash:AAEC")));
    }

    /**
     * The name pattern shows the constraint name for each run.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("constraints")
    void acceptsAndRejects(String constraint, Function<Object, Object> dto, String path, List<?> accepted, List<?> rejected) {
        // Accepted values must give no violation at all, which also shows the rest of the DTO is
        // valid.
        for (Object value : accepted) {
            assertEquals(List.of(), paths(dto.apply(value)), "accepts " + value);
        }
        for (Object value : rejected) {
            // Only violations at the given path are counted: others elsewhere are ignored, but two
            // at that path give a count of 2 and fail.
            assertEquals(1, Collections.frequency(paths(dto.apply(value)), path), "rejects " + value);
        }
    }

    private static List<String> paths(Object dto) {
        // One path string per violation, such as hints or credentialIds[1].<list element>;
        // duplicates are kept so frequency can count them.
        return VALIDATOR.validate(dto).stream().map(v -> v.getPropertyPath().toString()).toList();
    }

    private static Arguments row(String name, Function<Object, Object> dto, String path, List<?> accepted, List<?> rejected) {
        return Arguments.of(name, dto, path, accepted, rejected);
    }

    /**
     * Arrays.asList rather than List.of, because rows pass null values, which List.of refuses.
     */
    private static List<Object> list(Object... values) {
        return Arrays.asList(values);
    }
}
