package com.weldano.authentication.fido2.server.core.crypto.encoder;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Reads and writes public keys as X.509 SubjectPublicKeyInfo, in DER or in PEM with the
 * "PUBLIC KEY" label (RFC 7468 §13). The key factory given decides the key type.
 */
public final class SubjectPublicKeyInfoEncoder {

    private static final String PEM_HEADER = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_FOOTER = "-----END PUBLIC KEY-----";
    private static final int PEM_LINE_LENGTH = 64;

    /**
     * Don't let anyone instantiate this class.
     */
    private SubjectPublicKeyInfoEncoder() {
    }

    public static PublicKey getPublicKey(String x509PEM, KeyFactory keyFactory) throws InvalidKeySpecException {
        // Only this exact label is stripped. The MIME decoder ignores just characters outside the
        // Base64 alphabet, so letters of any other label end up in the decoded bytes.
        String base64 = x509PEM.replace(PEM_HEADER, "").replace(PEM_FOOTER, "");
        // The MIME decoder skips the line breaks and other whitespace.
        return getPublicKey(Base64.getMimeDecoder().decode(base64), keyFactory);
    }

    public static PublicKey getPublicKey(byte[] der, KeyFactory keyFactory) throws InvalidKeySpecException {
        return keyFactory.generatePublic(new X509EncodedKeySpec(der));
    }

    public static String getX509PEM(PublicKey publicKey) {
        // Lines are 64 characters with LF breaks. The encoder puts no break after the last line,
        // hence the explicit "\n" before the footer.
        Base64.Encoder encoder = Base64.getMimeEncoder(PEM_LINE_LENGTH, "\n".getBytes(StandardCharsets.US_ASCII));
        return PEM_HEADER + "\n" + encoder.encodeToString(publicKey.getEncoded()) + "\n" + PEM_FOOTER + "\n";
    }
}
