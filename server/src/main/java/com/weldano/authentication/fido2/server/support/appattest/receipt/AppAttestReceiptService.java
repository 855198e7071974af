package com.weldano.authentication.fido2.server.support.appattest.receipt;

import com.weldano.authentication.fido2.server.core.converter.asn1.ReceiptPayloadConverter;
import com.weldano.authentication.fido2.server.core.crypto.signature.ECSignatureAlgorithm;
import com.weldano.authentication.fido2.server.core.model.appattest.ReceiptPayload;
import com.weldano.authentication.fido2.server.core.model.appattest.ReceiptType;
import com.weldano.authentication.fido2.server.support.appattest.SecureEnclave;
import com.weldano.authentication.fido2.server.support.appattest.exception.DCAppAttestServiceException;
import com.weldano.authentication.fido2.server.support.appattest.exception.DCError;
import com.weldano.authentication.fido2.server.support.appattest.model.SecureEnclavePublicKeyCredentialSource;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import lombok.SneakyThrows;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Generates attest and refresh receipts for simulated App Attest operations.
 *
 * <p>A receipt is a CMS-signed blob that wraps a {@link ReceiptPayload}.
 * It carries an expiry two months after its creation time.</p>
 *
 */
public class AppAttestReceiptService {

	/**
	 * Lazily created in getInstance, which is synchronized, so only one instance is ever built.
	 */
	private static AppAttestReceiptService mInstance;

	/**
	 * Resolved when this class is initialised, so every receipt is checked and signed against the
	 * same enclave singleton.
	 */
	private static final SecureEnclave SECURE_ENCLAVE = SecureEnclave.getInstance();

    private final ReceiptPayloadConverter receiptPayloadConverter =
            new ReceiptPayloadConverter();

	public static synchronized AppAttestReceiptService getInstance() {
		if (mInstance == null) {
            mInstance = new AppAttestReceiptService();
		}

        return mInstance;
	}

	private AppAttestReceiptService() {

	}

	/**
	 * Generates an attest receipt valid for two months from the current time.
	 *
	 * <p>The receipt carries the attested certificate, client hash, a random Base64Url token,
	 * and the attest receipt type identifier.</p>
	 *
	 * @param appId             the application identifier associated with this attestation
	 * @param clientHash        client hash bytes used as a payload field
	 * @param credentialKeyPair the key pair whose private key signs the CMS data
	 * @param x5c               the certificate chain (index 0 is the credential certificate)
	 * @return DER-encoded CMS signed data bytes
	 */
	@SneakyThrows
	public byte[] generateAttestReceipt(String appId, byte[] clientHash, KeyPair credentialKeyPair, List<Certificate> x5c) {
        String token = generateToken();
        Instant now = Instant.now();

        // Validity is measured on the UTC calendar: created at 31 Dec gives an expiry of 28 Feb
        // (or 29 Feb in a leap year), not a fixed number of days.
        ReceiptPayload payload =
                ReceiptPayload.builder()
                        .appId(appId)
                        .certificate(x5c.get(0))
                        .clientHash(clientHash)
                        .token(token)
                        .type(ReceiptType.ATTEST)
                        .createdAt(now)
                        .expiresAt(plusMonths(now, 2))
                        .build();

        byte[] content = receiptPayloadConverter.encode(payload);
        // Signed with the credential's own private key; x5c.get(0) must be the certificate
        // matching that key, since it becomes the signer certificate, and an empty list fails
        // here.
        CMSSignedData signedData = constructSignedData(credentialKeyPair.getPrivate(), x5c, content);

        return signedData.getEncoded();
    }

    /**
     * Refreshes an existing receipt by issuing a new one derived from the given (old) receipt.
     *
     * <p>The refresh succeeds only when the Secure Enclave still holds the key pair referenced
     * by the old receipt. The new receipt carries:</p>
     * <ul>
     *   <li>The same {@code appId}, {@code certificate} and {@code clientHash} as the old receipt.</li>
     *   <li>A newly generated 256-bit token (Base64Url, no padding).</li>
     *   <li>A risk metric of {@code 2}.</li>
     *   <li>A {@code notBefore} time one month later.</li>
     *   <li>An {@code expiresAt} time two months later.</li>
     * </ul>
     *
     * @param base64EncodedReceipt DER-encoded CMS bytes of the old receipt, Base64-encoded
     * @return DER-encoded CMS signed data bytes of the new receipt, Base64-encoded
     * @throws DCAppAttestServiceException when the key referenced by the old receipt is not found
     *                                     in the Secure Enclave
     */
    @SneakyThrows
    public String refreshReceipt(String base64EncodedReceipt) {
        // Uses the standard Base64 alphabet, not the URL-safe one used for tokens; malformed input
        // throws IllegalArgumentException.
        byte[] receipt = Base64.getDecoder().decode(base64EncodedReceipt);

        ReceiptPayload given = receiptPayloadConverter.decode((byte[]) new CMSSignedData(receipt).getSignedContent().getContent());
        PublicKey attestedPublicKey = given.getCertificate().getPublicKey();
        // The key id is recomputed from the certificate's public key, so a receipt whose
        // certificate does not hold an EC key fails with ClassCastException before the lookup.
        String keyId = SECURE_ENCLAVE.generateKeyId((ECPublicKey) attestedPublicKey);

		SecureEnclavePublicKeyCredentialSource publicKeyCredentialSource = SECURE_ENCLAVE.find(keyId);

		// Refresh is refused once the enclave no longer holds the key, even if the old receipt
		// itself still decodes.
		if (publicKeyCredentialSource == null) {
			throw new DCAppAttestServiceException(DCError.INVALID_KEY, "Key not found with keyId: " + keyId);
		}

        // Each refresh gets a fresh token instead of reusing the old receipt's, so two refreshes
        // of one receipt never share a token.
        String token = generateToken();
        Instant now = Instant.now();

        ReceiptPayload payload =
                ReceiptPayload.builder()
                        .appId(given.getAppId())
                        .certificate(given.getCertificate())
                        .clientHash(given.getClientHash())
                        .token(token)
                        .type(ReceiptType.RECEIPT)
                        .createdAt(now)
                        .riskMetric(2)
                        .notBefore(plusMonths(now, 1))
                        .expiresAt(plusMonths(now, 2))
                        .build();

        byte[] content = receiptPayloadConverter.encode(payload);
        // Unlike the attest receipt, the certificate store holds only the credential's attestation
        // certificate; if it was never set, the list contains null and signing fails.
        CMSSignedData signedData = constructSignedData(
                publicKeyCredentialSource.getKeyPair().getPrivate(),
                Arrays.asList(publicKeyCredentialSource.getAttestationCertificate()),
                content);

        return Base64.getEncoder().encodeToString(signedData.getEncoded());
    }

    /**
     * 32 random bytes become 43 URL-safe Base64 characters without padding (32 * 8 / 6 rounded
     * up).
     */
    protected String generateToken() {
        SecureRandom random = new SecureRandom();

        byte[] tokenBytes = new byte[32];
        random.nextBytes(tokenBytes);

        return Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(tokenBytes);
    }

    @SneakyThrows
    private CMSSignedData constructSignedData(PrivateKey privateKey, List<Certificate> x5c, byte[] content) {
        CMSTypedData msg = new CMSProcessableByteArray(content);
        CMSSignedDataGenerator signedDataGenerator = new CMSSignedDataGenerator();

        // The first certificate identifies the signer inside the CMS structure, so it must belong
        // to privateKey.
        X509CertificateHolder signCert = new X509CertificateHolder(x5c.get(0).getEncoded());

        ContentSigner signer = new JcaContentSignerBuilder(ECSignatureAlgorithm.ECDSAAlgorithm.ES256.getAlgorithmName()).build(privateKey);
        signedDataGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build()).build(signer, signCert));

        JcaCertStore certs = new JcaCertStore(x5c);
        signedDataGenerator.addCertificates(certs);

        // The true flag encapsulates the payload in the CMS blob, which is what lets
        // refreshReceipt decode the payload from the receipt bytes alone.
        return signedDataGenerator.generate(msg, true);
    }

    private Instant plusMonths(Instant instant, int months) {
        // Month arithmetic runs in UTC so results do not depend on the server's default zone;
        // plusMonths clamps to the last valid day of the target month.
        return instant.atZone(ZoneId.of("UTC")).plusMonths(months).toInstant();
    }

}
