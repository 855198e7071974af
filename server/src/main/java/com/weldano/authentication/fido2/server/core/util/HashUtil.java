/*
 * Hashes text with SHA-256.
 */
package com.weldano.authentication.fido2.server.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

    private HashUtil() {}

    /**
     * SHA-256 over the UTF-8 bytes of the text.
     */
    public static byte[] getHash(String text) {
        // Every Java platform must provide SHA-256, so the checked exception is rewrapped as
        // IllegalStateException instead of being passed to callers.
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
