/*
 * Immutable RSA public key holding modulus n and exponent e as byte arrays, on top of the
 * algorithm kept by the base class. Equality and toString include the algorithm.
 */
package com.weldano.authentication.fido2.server.core.model.common.cose;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * COSE RSA key (kty 3): modulus n and exponent e.
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Value
public class RSAPublicKey extends COSEPublicKey {
    byte[] n;
    byte[] e;

    /**
     * Both arrays are kept by reference, exactly as passed in.
     */
    public RSAPublicKey(COSEAlgorithmIdentifier algorithm, byte[] n, byte[] e) {
        super(algorithm);
        this.n = n;
        this.e = e;
    }

    /**
     * Shows n as lower-case hex in toString, two characters per byte.
     */
    @ToString.Include(name = "n")
    private String n() {
        return HexEncoder.encode(n);
    }

    /**
     * Shows e in hex. For example, a three-byte exponent 01 00 01 prints as "010001".
     */
    @ToString.Include(name = "e")
    private String e() {
        return HexEncoder.encode(e);
    }
}
