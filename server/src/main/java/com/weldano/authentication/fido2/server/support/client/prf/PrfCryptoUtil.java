package com.weldano.authentication.fido2.server.support.client.prf;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PRF extension salts (WebAuthn §10.1.4): SHA-256("WebAuthn PRF" || 0x00 || input), 32 bytes,
 * handed to the authenticator as a CTAP2 hmac-secret salt.
 */
public final class PrfCryptoUtil {

    private static final byte[] PREFIX = "WebAuthn PRF\0".getBytes(StandardCharsets.UTF_8);

    private PrfCryptoUtil() {
    }

    public static byte[] generateSalt(byte[] input) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(PREFIX);
        return messageDigest.digest(input);
    }

}
