/*
 * Signs an attestation payload as a compact JWS with freshly generated EC and RSA keys, then
 * checks the decoded header JSON, the payload's leading fields and the signature length, and
 * verifies the signature with a plain JCA Signature.
 */
package com.weldano.authentication.fido2.server.core.crypto.jws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.crypto.jws.model.JOSEHeader;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.safetynet.AttestationPayload;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class JWSSignerTest {

    /**
     * Each row gives the JOSE algorithm, key type, JCA verifier name and expected signature
     * length: 64 bytes for ES256, two 32-byte P-256 values in P1363 form, and 256 for RS256, the
     * size under a 2048-bit key with the RSA generator left at its default.
     */
    @ParameterizedTest
    @CsvSource({
            "ES256, EC, SHA256withECDSAinP1363Format, 64",
            "RS256, RSA, SHA256withRSA, 256"
    })
    void compactJwsVerifiesWithTheSigningKey(JOSEAlgorithmIdentifier alg, String keyType, String jcaVerifier, int signatureLength) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyType);
        if (alg == JOSEAlgorithmIdentifier.ES256) {
            generator.initialize(new ECGenParameterSpec("secp256r1"));
        }
        KeyPair keyPair = generator.generateKeyPair();
        AttestationPayload payload = AttestationPayload.builder().nonce("bm9uY2U=").timestampMs(1000).ctsProfileMatch(true).build();

        String jws = JWSSigner.sign(new JOSEHeader(alg, List.of("MIIB")), payload, keyPair.getPrivate());

        // split takes a regex, so the dot is escaped; an unescaped dot would match every
        // character.
        String[] parts = jws.split("\\.");
        Base64.Decoder decoder = Base64.getUrlDecoder();
        assertEquals("{\"alg\":\"" + alg.getValue() + "\",\"x5c\":[\"MIIB\"]}", new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
        // Only the start of the payload is pinned, so fields after timestampMs may vary.
        assertTrue(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8).startsWith("{\"nonce\":\"bm9uY2U=\",\"timestampMs\":1000,"));
        byte[] signature = decoder.decode(parts[2]);
        assertEquals(signatureLength, signature.length);

        Signature verifier = Signature.getInstance(jcaVerifier);
        verifier.initVerify(keyPair.getPublic());
        // The signing input is the ASCII of header, dot and payload exactly as transmitted, not
        // re-serialised JSON.
        verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        assertTrue(verifier.verify(signature));
    }
}
