/*
 * Immutable OKP public key holding the curve and a single coordinate x, on top of the algorithm
 * kept by the base class. Equality and toString include that algorithm.
 */
package com.weldano.authentication.fido2.server.core.model.common.cose;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * COSE OKP key (kty 1).
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Value
public class OKPPublicKey extends COSEPublicKey {
    COSEEllipticCurve curve;
    byte[] x;

    /**
     * x is stored as given, so later changes to the caller's array show through this key.
     */
    public OKPPublicKey(COSEAlgorithmIdentifier algorithm, COSEEllipticCurve curve, byte[] x) {
        super(algorithm);
        this.curve = curve;
        this.x = x;
    }

    /**
     * Gives x as lower-case hex in toString, and null as null.
     */
    @ToString.Include(name = "x")
    private String x() {
        return HexEncoder.encode(x);
    }
}
