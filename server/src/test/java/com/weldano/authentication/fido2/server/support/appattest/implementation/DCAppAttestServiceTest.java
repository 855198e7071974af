/*
 * Runs two attest service implementations through key generation, attestation, two assertions and
 * receipt refresh, then checks one shared key under concurrent use. Each attestation object is
 * decoded with the CBOR converter. Its authenticator data, the nonce in the credential certificate
 * and the receipt payload are then compared with the inputs. Assertion signatures are verified
 * with the credential certificate's public key over SHA-256 of authenticator data followed by the
 * client data hash. The concurrent test reads its key straight from the SecureEnclave singleton
 * that the service also uses.
 */
package com.weldano.authentication.fido2.server.support.appattest.implementation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestationObjectConverter;
import com.weldano.authentication.fido2.server.core.converter.asn1.ReceiptPayloadConverter;
import com.weldano.authentication.fido2.server.core.converter.cbor.appattest.DCAssertionObjectConverter;
import com.weldano.authentication.fido2.server.core.crypto.encoder.CertificateEncoder;
import com.weldano.authentication.fido2.server.core.crypto.signature.ECSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.crypto.signature.SignatureUtil;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;
import com.weldano.authentication.fido2.server.core.model.appattest.ReceiptPayload;
import com.weldano.authentication.fido2.server.core.model.appattest.ReceiptType;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAppAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.BytesUtil;
import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.core.util.HexUtil;
import com.weldano.authentication.fido2.server.support.appattest.SecureEnclave;
import com.weldano.authentication.fido2.server.support.appattest.receipt.AppAttestReceiptService;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

class DCAppAttestServiceTest {

    /**
     * SHA-256 of this app ID must equal the RP ID hash in authenticator data, and the ID must
     * reappear in both receipts.
     */
    private static final String APP_ID = "TEAMID1234.com.example.app";

    private final CBORConverter cborConverter = new CBORConverter();

    @Test
    void attestsKeysAndSignsAssertions() throws Exception {
        // Map keys are the AAGUIDs each service must write into attested credential data. Map.of
        // gives no fixed iteration order, so each pass must stand on its own.
        Map<String, BaseDCAppAttestService<?>> services = Map.of(
                "61707061-7474-6573-7400-000000000000", new DCAppAttestServiceImpl<>(APP_ID),
                "61707061-7474-6573-7464-6576656c6f70", new DCAppAttestDevServiceImpl<>(APP_ID));
        for (Map.Entry<String, BaseDCAppAttestService<?>> entry : services.entrySet()) {
            BaseDCAppAttestService<?> service = entry.getValue();
            // A distinct challenge per service keeps the two passes' client data hashes apart.
            byte[] clientDataHash = HashUtil.getHash("challenge for " + entry.getKey());
            // The returned key ID is hex text. Later the credential ID, base64url-decoded, must
            // equal those hex-decoded bytes.
            String keyId = service.generateKey();

            AttestationObject<AppleAppAttestationStatement> attestationObject =
                    new AttestationObjectConverter<AppleAppAttestationStatement>(cborConverter)
                            .decode(service.attestKey(keyId, clientDataHash).getAttestationObjectBytes());
            assertEquals(AttestationFormatIdentifier.APPLE_APP_ATTEST, attestationObject.getFormat());
            AuthenticatorData authData = attestationObject.getAuthenticatorData();
            assertArrayEquals(HashUtil.getHash(APP_ID), authData.getRpIdHash());
            assertEquals(entry.getKey(), authData.getAttestedCredentialData().getAaguid());
            assertArrayEquals(HexUtil.toByteArray(keyId),
                    Base64.getUrlDecoder().decode(authData.getAttestedCredentialData().getCredentialId()));

            // The first x5c entry is the credential certificate, whose public key later verifies
            // the assertions.
            X509Certificate credCert = (X509Certificate) CertificateEncoder.getCertificate(
                    attestationObject.getAttestationStatement().getX5c().get(0));
            // The extension value comes wrapped in a DER octet string. Unwrapping it gives a
            // sequence whose first element is an explicitly tagged octet string holding the nonce.
            ASN1Sequence nonceSequence = ASN1Sequence.getInstance(ASN1OctetString.getInstance(
                    credCert.getExtensionValue("1.2.840.113635.100.8.2")).getOctets());
            byte[] nonce = ASN1OctetString.getInstance(
                    ASN1TaggedObject.getInstance(nonceSequence.getObjectAt(0)).getExplicitBaseObject()).getOctets();
            // The nonce must be SHA-256 of the authenticator data bytes followed by the client
            // data hash.
            assertArrayEquals(sha256(BytesUtil.concat(authData.getBytes(), clientDataHash)), nonce);

            byte[] receipt = attestationObject.getAttestationStatement().getReceipt();
            // The receipt is CMS signed data. Its signed content decodes into a payload carrying
            // the app ID and the same credential certificate.
            ReceiptPayload payload = receiptPayload(receipt);
            assertEquals(APP_ID, payload.getAppId());
            assertEquals(credCert, payload.getCertificate());

            // Each assertion must raise the sign count by one, so the first two after attestation
            // carry 1 and 2.
            for (long expectedCount = 1; expectedCount <= 2; expectedCount++) {
                DCAssertionObject assertion = new DCAssertionObjectConverter(cborConverter)
                        .decode(service.generateAssertion(keyId, clientDataHash).getAssertionObjectBytes());
                assertEquals(expectedCount, assertion.getAuthenticatorData().getSignCount());
                // The message handed to verification is this SHA-256 nonce, not the raw
                // concatenation.
                byte[] assertionNonce = sha256(BytesUtil.concat(assertion.getAuthenticatorData().getBytes(), clientDataHash));
                assertTrue(SignatureUtil.verify(credCert.getPublicKey(), assertionNonce, assertion.getSignature(),
                        ECSignatureAlgorithm.ECDSAAlgorithm.ES256));
            }

            // refreshReceipt takes and returns standard base64 (not URL-safe) text. The refreshed
            // payload must be of type RECEIPT and echo the app ID and client data hash.
            ReceiptPayload refreshed = receiptPayload(Base64.getDecoder().decode(
                    AppAttestReceiptService.getInstance().refreshReceipt(Base64.getEncoder().encodeToString(receipt))));
            assertEquals(ReceiptType.RECEIPT, refreshed.getType());
            assertEquals(APP_ID, refreshed.getAppId());
            assertArrayEquals(clientDataHash, refreshed.getClientHash());
        }
    }

    /**
     * Four threads each run 200 iterations against one key. Every derived key ID must match and
     * every assertion must verify, which exercises the shared SecureEnclave instance under
     * contention.
     */
    @Test
    void keepsKeyIdsAndNoncesWhenUsedConcurrently() throws Exception {
        BaseDCAppAttestService<?> service = new DCAppAttestServiceImpl<>(APP_ID);
        SecureEnclave secureEnclave = SecureEnclave.getInstance();
        String keyId = service.generateKey();
        // No attestation happens here, so the public key is taken from the enclave's stored key
        // pair rather than from a certificate.
        ECPublicKey publicKey = (ECPublicKey) secureEnclave.find(keyId).getKeyPair().getPublic();
        byte[] clientDataHash = HashUtil.getHash("concurrent challenge");
        Callable<Void> task = () -> {
            for (int i = 0; i < 200; i++) {
                // Deriving a key ID from the same public key must always give the ID that
                // generateKey returned.
                assertEquals(keyId, secureEnclave.generateKeyId(publicKey));
                DCAssertionObject assertion = new DCAssertionObjectConverter(cborConverter)
                        .decode(service.generateAssertion(keyId, clientDataHash).getAssertionObjectBytes());
                assertArrayEquals(HashUtil.getHash(APP_ID), assertion.getAuthenticatorData().getRpIdHash());
                assertTrue(SignatureUtil.verify(publicKey, sha256(BytesUtil.concat(
                        assertion.getAuthenticatorData().getBytes(), clientDataHash)), assertion.getSignature(),
                        ECSignatureAlgorithm.ECDSAAlgorithm.ES256));
            }
            return null;
        };
        ExecutorService executor = Executors.newFixedThreadPool(4);
        try {
            // invokeAll waits for all four tasks. future.get rethrows a worker's assertion failure
            // wrapped in ExecutionException, so any failing thread fails the test.
            for (Future<Void> future : executor.invokeAll(List.of(task, task, task, task))) {
                future.get();
            }
        } finally {
            // Running shutdown in finally stops the pool threads even when a task failed.
            executor.shutdown();
        }
    }

    /**
     * Pulls the signed content bytes out of the CMS structure and decodes them with the ASN.1
     * receipt converter.
     */
    private static ReceiptPayload receiptPayload(byte[] receipt) throws Exception {
        return new ReceiptPayloadConverter().decode((byte[]) new CMSSignedData(receipt).getSignedContent().getContent());
    }

    /**
     * Computes SHA-256 with the JDK directly to build expected nonces.
     */
    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
