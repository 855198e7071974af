package com.weldano.authentication.fido2.server.support.authenticator.trust;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Turns certificate chains into the DER entries of an x5c array.
 */
public final class CertificateHelper {

    /**
     * Don't let anyone instantiate this class.
     */
    private CertificateHelper() {
    }

    /**
     * Keeps the order; null gives null, so a statement without a chain omits x5c.
     */
    @SneakyThrows
    public static List<byte[]> toDEREncodedCertificates(List<? extends Certificate> certificates) {
        if (certificates == null) {
            return null;
        }
        // An empty input gives an empty list, not null.
        List<byte[]> encoded = new ArrayList<>();
        for (Certificate certificate : certificates) {
            // getEncoded may throw CertificateEncodingException, which @SneakyThrows rethrows
            // unchecked. A null element throws NullPointerException.
            encoded.add(certificate.getEncoded());
        }
        return encoded;
    }

}
