/*
 * Groups the elliptic-curve signature schemes into two enums that implement
 * BaseSignatureAlgorithm, where each constant carries its JCA signature name and overrides the
 * digest name. The ECDSA constants rely on the inherited default sign and verify, and one of them
 * switches to a named provider. The EdDSA enum also offers a reverse lookup from signature name to
 * constant.
 */
package com.weldano.authentication.fido2.server.core.crypto.signature;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.experimental.FieldDefaults;

public final class ECSignatureAlgorithm {
    private ECSignatureAlgorithm() {
        // no-op
    }

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor
    public enum ECDSAAlgorithm implements BaseSignatureAlgorithm {
        ES256("SHA256withECDSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA256;
            }
        },
        ES384("SHA384withECDSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA384;
            }
        },
        ES512("SHA512withECDSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA512;
            }
        },
        /**
         * ES256K shares the SHA256withECDSA name with ES256, so only the provider choice below
         * sets it apart. The curve itself comes from the key passed to initSign or initVerify.
         */
        ES256K("SHA256withECDSA") {
            @Override
            @SneakyThrows
            public Signature getSignatureInstance() throws NoSuchAlgorithmException {
                return Signature.getInstance(getAlgorithmName(), "BC");
            }

            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA256;
            }
        };

        final private String algorithm;

        @Override
        public String getAlgorithmName() {
            return algorithm;
        }
    }

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor
    public enum EdDSAAlgorithm implements BaseSignatureAlgorithm {
        /**
         * The digest name here is used only by getMessageDigestInstance. Signing passes the whole
         * message to the Ed25519 Signature, which does its own hashing.
         */
        ED25519("Ed25519") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA512;
            }
        },
        ED448("Ed448") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHAKE256_512;
            }
        };

        final private String algorithm;

        /**
         * The map is built once at class load from values() and keyed by each constant's name,
         * such as Ed25519. Collectors.toMap fails on a duplicate key, so every constant needs a
         * distinct name.
         */
        private static final Map<String, EdDSAAlgorithm> MAP_BY_ALGORITHM = Collections.unmodifiableMap(
                Stream.of(EdDSAAlgorithm.values()).collect(Collectors.toMap(EdDSAAlgorithm::getAlgorithmName, Function.identity()))
        );

        /**
         * Matching is exact and case-sensitive: find("Ed448") gives ED448, while "ed448", an
         * unknown name or null throws NoSuchElementException instead of returning null.
         */
        public static EdDSAAlgorithm find(String algorithm) {
            return Optional.ofNullable(MAP_BY_ALGORITHM.get(algorithm)).orElseThrow(NoSuchElementException::new);
        }

        @Override
        public String getAlgorithmName() {
            return algorithm;
        }
    }
}
