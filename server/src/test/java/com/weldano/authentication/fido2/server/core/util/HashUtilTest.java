package com.weldano.authentication.fido2.server.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HashUtilTest {

    @Test
    void hashesUtf8BytesWithSha256() {
        // The well-known SHA-256 digest of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HexUtil.toHexString(HashUtil.getHash("abc")));
        // "é" is hashed as its UTF-8 bytes C3 A9, whatever the platform charset
        assertEquals("4a99557e4033c3539de2eb65472017cad5f9557f7a0625a09f1c3f6e2ba69c4c",
                HexUtil.toHexString(HashUtil.getHash("\u00e9")));
    }
}
