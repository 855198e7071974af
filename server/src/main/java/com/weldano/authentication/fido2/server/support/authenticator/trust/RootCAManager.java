package com.weldano.authentication.fido2.server.support.authenticator.trust;

import com.weldano.authentication.fido2.server.core.crypto.key.ECKeyUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * One in-memory root CA for the whole process, shared by the emulated authenticators and App
 * Attest. Its P-256 key is made on first use and lost when the process ends; no root certificate
 * is handed out, so issued certificates name the root only as their issuer.
 */
public class RootCAManager {

    private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
    private static final X500Name ROOT_SUBJECT =
            new X500Name("C=KR, O=Example Org, OU=Virtual Authenticator, CN=Virtual Authenticator Root CA");

    /**
     * Written only inside the synchronized getInstance.
     */
    private static RootCAManager rootCAManager;

    private final SecureRandom random = new SecureRandom();
    /**
     * Generated when the single instance is built, so every certificate of the process is signed
     * with this one key.
     */
    private final KeyPair rootKeyPair = ECKeyUtil.generateKeyPair(ECKeyUtil.EllipticCurve.SECP256R1);

    private RootCAManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two roots with different keys.
     * Certificates issued by one root would not verify against the other.
     */
    public static synchronized RootCAManager getInstance() {
        if (rootCAManager == null) {
            rootCAManager = new RootCAManager();
        }

        return rootCAManager;
    }

    /**
     * Issues a v3 certificate, valid from a day ago for ten years, signed by the root key. Every
     * given extension is added unchanged (extensions may be null), then BasicConstraints CA=false.
     */
    public X509Certificate requestAttestationCertificateIssuance(X500Name subject, PublicKey subjectPublicKey,
                                                                 List<Extension> extensions)
            throws CertIOException, OperatorCreationException, CertificateException {
        Instant now = Instant.now();
        // A random positive 64-bit serial; the top bit is set so it is never zero
        BigInteger serial = new BigInteger(64, random).setBit(63);
        // The validity starts a day in the past, so a verifier whose clock runs slightly behind
        // still accepts the certificate. The end is 3650 days ahead, and the issuer name is always
        // ROOT_SUBJECT.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ROOT_SUBJECT, serial,
                Date.from(now.minus(Duration.ofDays(1))), Date.from(now.plus(Duration.ofDays(3650))),
                subject, subjectPublicKey);
        if (extensions != null) {
            for (Extension extension : extensions) {
                builder.addExtension(extension);
            }
        }
        // Added after the given extensions and marked critical, so every issued certificate is an
        // end-entity certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));

        // A new signer is built on each call from the root private key.
        ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(rootKeyPair.getPrivate());
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
    }

}
