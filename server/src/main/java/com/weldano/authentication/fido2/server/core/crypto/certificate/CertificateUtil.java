/*
 * Static readers for fields of an X509Certificate: CA status, extended key usage, subject name
 * attributes, subject key identifier, critical-extension membership and CRL distribution points.
 * The JCA returns extension values wrapped in a DER OCTET STRING, so the extension readers use
 * Bouncy Castle ASN.1 classes to unwrap them. Subject attributes are read by reparsing the
 * subject's string form as an X500Name. Extended key usage and subject key identifier errors are
 * rethrown as IllegalArgumentException, while getCRLDistributionPoints passes IOException on.
 */
package com.weldano.authentication.fido2.server.core.crypto.certificate;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Extension;

/**
 * JCA Certificate Utility
 */
public final class CertificateUtil {

    private static final String OID_SUBJECT_KEY_IDENTIFIER = "2.5.29.14";

    private CertificateUtil() {}

    public static boolean isCACertificate(X509Certificate certificate) {
        // getBasicConstraints returns -1 for a non-CA certificate and otherwise the path length
        // limit, so a limit of 0 still counts as a CA.
        return certificate.getBasicConstraints() >= 0;
    }

    public static List<String> getExtendedKeyUsage(X509Certificate certificate) {
        try {
            // Returns null when the certificate has no extended key usage extension.
            return certificate.getExtendedKeyUsage();
        } catch (CertificateParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getSubjectCountyCode(X509Certificate certificate) {
        // Each subject getter returns null when the subject name is empty or the attribute is
        // absent, and returns only the first value when the attribute appears more than once.
        return getValueFromSubjectDN(certificate.getSubjectX500Principal().getName(), BCStyle.C);
    }

    public static String getSubjectOrganization(X509Certificate certificate) {
        return getValueFromSubjectDN(certificate.getSubjectX500Principal().getName(), BCStyle.O);
    }

    public static String getSubjectOrganizationUnit(X509Certificate certificate) {
        return getValueFromSubjectDN(certificate.getSubjectX500Principal().getName(), BCStyle.OU);
    }

    public static String getSubjectCommonName(X509Certificate certificate) {
        return getValueFromSubjectDN(certificate.getSubjectX500Principal().getName(), BCStyle.CN);
    }

    public static byte[] getSubjectKeyIdentifier(X509Certificate certificate) {
        byte[] valueBytes = certificate.getExtensionValue(OID_SUBJECT_KEY_IDENTIFIER);

        // The extension value is an OCTET STRING wrapping the DER-encoded key identifier OCTET STRING
        try (ASN1InputStream inputStream = new ASN1InputStream(valueBytes)) {
            byte[] wrappedBytes = ((ASN1OctetString) inputStream.readObject()).getOctets();

            try (ASN1InputStream asn1InputStream = new ASN1InputStream(wrappedBytes)) {
                return ((ASN1OctetString) asn1InputStream.readObject()).getOctets();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean checkCriticalExtension(X509Certificate certificate, String oid) {
        Set<String> oids = certificate.getCriticalExtensionOIDs();
        // getCriticalExtensionOIDs returns null for a certificate without extensions; an empty oid
        // always gives false.
        return oids != null && !oid.isEmpty() && oids.contains(oid);
    }

    public static CRLDistPoint getCRLDistributionPoints(X509Certificate certificate) throws IOException {
        byte[] crlDistributionPointsExtension = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (crlDistributionPointsExtension != null) {
            // Same two-level unwrapping as for the subject key identifier: the outer OCTET STRING
            // holds the DER-encoded distribution point sequence.
            ASN1OctetString octetString = (ASN1OctetString) ASN1Primitive.fromByteArray(crlDistributionPointsExtension);
            return CRLDistPoint.getInstance(ASN1Primitive.fromByteArray(octetString.getOctets()));
        }

        // Callers must handle null, which means the certificate has no CRL distribution points
        // extension.
        return null;
    }

    private static String getValueFromSubjectDN(String subjectDN, ASN1ObjectIdentifier attributeType) {
        if (subjectDN.isEmpty()) {
            return null;
        }

        // getName() gives the RFC 2253 string form, which X500Name parses again; for example
        // "CN=Key,O=Vendor,C=US" with BCStyle.O yields one RDN, and the method returns "Vendor".
        X500Name x500Name = new X500Name(subjectDN);
        RDN[] rdnArray = x500Name.getRDNs(attributeType);

        if (rdnArray.length == 0) {
            return null;
        }

        // Only the first attribute of the first matching RDN is read; its value must be an ASN.1
        // string type, or the cast throws ClassCastException.
        return ((ASN1String) rdnArray[0].getFirst().getValue()).getString();
    }
}
