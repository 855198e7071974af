/*
 * Static helpers over the JCA certificate API for building X.509 certificate paths, turning
 * certificates into trust anchors and running PKIX path validation. A typical caller builds
 * anchors with getTrustAnchors, wraps them with createSimpleCertPathParameters, then passes the
 * chain and those parameters to validateCertificatePath.
 */
package com.weldano.authentication.fido2.server.core.crypto.certificate;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * JCA Certificate Path Utility
 */
public final class CertificatePathUtil {

    /**
     * Created once at class load and shared by every call; if the X.509 factory is unavailable,
     * class initialization fails with ExceptionInInitializerError.
     */
    private static final CertificateFactory X509_CERTIFICATE_FACTORY;

    static {
        try {
            X509_CERTIFICATE_FACTORY = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private CertificatePathUtil() {}

    public static CertPath generateCertificatePath(List<? extends Certificate> certificates) throws CertificateException {
        return X509_CERTIFICATE_FACTORY.generateCertPath(certificates);
    }

    public static Set<TrustAnchor> getTrustAnchors(List<Certificate> certificates) {
        // Each certificate must be an X509Certificate, or the cast throws ClassCastException.
        // Anchors carry no name constraints, and equal certificates collapse into one entry of the
        // returned read-only set.
        return certificates.stream()
                .map(certificate -> new TrustAnchor((X509Certificate) certificate, null))
                .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
    }

    public static CertPathValidatorResult validateCertificatePath(List<Certificate> certificates, CertPathParameters certPathParameters)
            throws CertificateException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertPathValidatorException {
        CertPathValidator certPathValidator = CertPathValidator.getInstance("PKIX");
        // The list order is kept as given, so the chain should run from the target certificate
        // towards its issuers.
        CertPath certPath = CertificatePathUtil.generateCertificatePath(certificates);

        // When revocation is enabled, the validator's own revocation checker is added to the
        // caller's parameters object, which changes that object: each call that reuses it appends
        // one more checker.
        if (certPathParameters instanceof PKIXParameters && ((PKIXParameters) certPathParameters).isRevocationEnabled()) {
            PKIXRevocationChecker revocationChecker = (PKIXRevocationChecker) certPathValidator.getRevocationChecker();
            ((PKIXParameters) certPathParameters).addCertPathChecker(revocationChecker);
        }

        return certPathValidator.validate(certPath, certPathParameters);
    }

    public static CertPathParameters createSimpleCertPathParameters(Set<TrustAnchor> trustAnchors, boolean checkRevocation) throws InvalidAlgorithmParameterException {
        // PKIXParameters throws InvalidAlgorithmParameterException when the anchor set is empty.
        PKIXParameters pkixParameters = new PKIXParameters(trustAnchors);
        pkixParameters.setRevocationEnabled(checkRevocation);
        // Not rejecting policy qualifiers keeps certificates whose policy extension is critical
        // and carries qualifiers from failing validation.
        pkixParameters.setPolicyQualifiersRejected(false);

        return pkixParameters;
    }
}
