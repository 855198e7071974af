/*
 * Defines the RSA signature schemes as two enums implementing BaseSignatureAlgorithm. The PKCS#1
 * v1.5 constants only name a JCA algorithm such as SHA256withRSA. The PSS constants all share the
 * generic RSASSA-PSS name and differ only in the parameter spec they set on each new Signature.
 * The three PSS specs are built once as constants and reused across calls. Sign and verify come
 * from the interface defaults, which call the overridden getSignatureInstance.
 */
package com.weldano.authentication.fido2.server.core.crypto.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

public final class RSASignatureAlgorithm {
    /**
     * These are digest output sizes in bytes, used as the PSS salt length so the salt matches the
     * hash: SHA-256 gives 32, SHA-384 gives 48 and SHA-512 gives 64.
     */
    private static final int SHA256_OUTPUT_SIZE = 32;
    private static final int SHA384_OUTPUT_SIZE = 48;
    private static final int SHA512_OUTPUT_SIZE = 64;
    /**
     * A trailer field value of 1 selects the standard 0xBC trailer byte for PSS.
     */
    private static final int TRAILER_FIELD = 1;
    private static final String MASK_GENERATION_FUNCTION_NAME_MGF1 = "MGF1";
    /**
     * Each spec ties the message digest, the MGF1 digest and the salt length to one hash. For
     * PS384 that means SHA-384 for both digests, a 48-byte salt and trailer 1.
     */
    private static final PSSParameterSpec PSS_SPEC_SHA256 = new PSSParameterSpec(MGF1ParameterSpec.SHA256.getDigestAlgorithm(), MASK_GENERATION_FUNCTION_NAME_MGF1, MGF1ParameterSpec.SHA256, SHA256_OUTPUT_SIZE, TRAILER_FIELD);
    private static final PSSParameterSpec PSS_SPEC_SHA384 = new PSSParameterSpec(MGF1ParameterSpec.SHA384.getDigestAlgorithm(), MASK_GENERATION_FUNCTION_NAME_MGF1, MGF1ParameterSpec.SHA384, SHA384_OUTPUT_SIZE, TRAILER_FIELD);
    private static final PSSParameterSpec PSS_SPEC_SHA512 = new PSSParameterSpec(MGF1ParameterSpec.SHA512.getDigestAlgorithm(), MASK_GENERATION_FUNCTION_NAME_MGF1, MGF1ParameterSpec.SHA512, SHA512_OUTPUT_SIZE, TRAILER_FIELD);

    private RSASignatureAlgorithm() {
        // no-op
    }

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor
    public enum RSAPSSSAlgorithm implements BaseSignatureAlgorithm {
        PS256("RSASSA-PSS") {
            @Override
            public Signature getSignatureInstance() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
                // The parameter spec is set here, before the interface defaults call initSign or
                // initVerify, so every PS256 signature uses SHA-256, MGF1 with SHA-256 and a
                // 32-byte salt.
                Signature signature = Signature.getInstance(getAlgorithmName());
                signature.setParameter(PSS_SPEC_SHA256);
                return signature;
            }

            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA256;
            }
        },
        PS384("RSASSA-PSS") {
            @Override
            public Signature getSignatureInstance() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
                // PS384 follows the same steps with PSS_SPEC_SHA384. Passing a different spec
                // constant here would change which signatures verify, even though the algorithm
                // name stays the same.
                Signature signature = Signature.getInstance(getAlgorithmName());
                signature.setParameter(PSS_SPEC_SHA384);
                return signature;
            }

            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA384;
            }
        },
        PS512("RSASSA-PSS") {
            @Override
            public Signature getSignatureInstance() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
                Signature signature = Signature.getInstance(getAlgorithmName());
                signature.setParameter(PSS_SPEC_SHA512);
                return signature;
            }

            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA512;
            }
        };

        /**
         * All three PSS constants hold the identical name RSASSA-PSS, so this value alone cannot
         * tell them apart. Only the spec set in getSignatureInstance and the digest name
         * distinguish them.
         */
        final private String algorithm;

        @Override
        public String getAlgorithmName() {
            return algorithm;
        }
    }

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor
    public enum RSAPKCS1V1_5Algorithm implements BaseSignatureAlgorithm {
        RS1("SHA1withRSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA1;
            }
        },
        RS256("SHA256withRSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA256;
            }
        },
        RS384("SHA384withRSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA384;
            }
        },
        RS512("SHA512withRSA") {
            @Override
            public String getHashAlgorithmName() {
                return HASH_ALGORITHM_SHA512;
            }
        };

        final private String algorithm;

        @Override
        public String getAlgorithmName() {
            return algorithm;
        }
    }
}
