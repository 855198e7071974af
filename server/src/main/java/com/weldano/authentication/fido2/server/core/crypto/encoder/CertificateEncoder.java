/*
 * Parses DER bytes into an X.509 certificate using one shared factory, created once when the class
 * loads.
 */
package com.weldano.authentication.fido2.server.core.crypto.encoder;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Builds X.509 certificates from their DER bytes.
 */
public final class CertificateEncoder {

    /**
     * Created in the static block. If the platform has no X.509 factory, loading the class fails
     * with ExceptionInInitializerError rather than each call failing later.
     */
    private static final CertificateFactory X509_CERTIFICATE_FACTORY;

    static {
        try {
            X509_CERTIFICATE_FACTORY = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Don't let anyone instantiate this class.
     */
    private CertificateEncoder() {
    }

    /**
     * Bytes that are not a valid certificate surface as CertificateException from the factory.
     */
    public static Certificate getCertificate(byte[] der) throws CertificateException {
        return X509_CERTIFICATE_FACTORY.generateCertificate(new ByteArrayInputStream(der));
    }
}
