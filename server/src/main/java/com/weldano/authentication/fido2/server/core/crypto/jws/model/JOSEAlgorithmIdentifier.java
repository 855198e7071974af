/*
 * Enumerates the JWS alg header values, each carrying its JSON text and a flag for whether it is a
 * signature algorithm. A static map keyed by that text is built once at class load; find looks
 * values up in it, and getSignatureAlgorithms filters the same map for flagged constants.
 */
package com.weldano.authentication.fido2.server.core.crypto.jws.model;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum JOSEAlgorithmIdentifier {

    // HMAC
    HS256("HS256", false),
    HS384("HS384", false),
    HS512("HS512", false),

    // RSA PKCS1
    RS256("RS256", true),
    RS384("RS384", true),
    RS512("RS512", true),

    // ECDSA
    ES256("ES256", true),
    ES384("ES384", true),
    ES512("ES512", true),

    // RSA PSS
    PS256("PS256", true),
    PS384("PS384", true),
    PS512("PS512", true),

    // Unsecured solution. Not Recommended.
    NONE("none", false),
    ;


    private final String value;
    /**
     * True only for the RSA, ECDSA and RSA-PSS constants; HMAC and none are false.
     */
    private final boolean signatureAlgorithm;

    /**
     * Collectors.toMap throws on a repeated key, so each constant's value must stay unique or
     * class initialization fails.
     */
    private static final Map<String, JOSEAlgorithmIdentifier> MAP_BY_VALUE =
            Collections.unmodifiableMap(Stream.of(JOSEAlgorithmIdentifier.values())
                    .collect(Collectors.toMap(JOSEAlgorithmIdentifier::getValue, Function.identity())));

    public static JOSEAlgorithmIdentifier find(String value) {
        return Optional.ofNullable(MAP_BY_VALUE.get(value)).orElseThrow(NoSuchElementException::new);
    }

    /**
     * Builds a new set on each call, holding the nine flagged constants.
     */
    public static Set<JOSEAlgorithmIdentifier> getSignatureAlgorithms() {
        return MAP_BY_VALUE.values().stream()
                .filter(JOSEAlgorithmIdentifier::isSignatureAlgorithm)
                .collect(Collectors.toSet());
    }
}
