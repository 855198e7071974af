/*
 * Immutable EC2 public key holding the curve and the x and y coordinates as byte arrays, on top of
 * the algorithm kept by the base class. Equality and toString also cover that algorithm.
 */
package com.weldano.authentication.fido2.server.core.model.common.cose;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * COSE EC2 key (kty 2).
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Value
public class ECCPublicKey extends COSEPublicKey {
    COSEEllipticCurve curve;
    byte[] x;
    byte[] y;

    /**
     * The arrays are stored as given, so changes the caller makes to them later show through this
     * key.
     */
    public ECCPublicKey(COSEAlgorithmIdentifier algorithm, COSEEllipticCurve curve, byte[] x, byte[] y) {
        super(algorithm);
        this.curve = curve;
        this.x = x;
        this.y = y;
    }

    /**
     * Supplies lower-case hex text for x in toString, and null stays null.
     */
    @ToString.Include(name = "x")
    private String x() {
        return HexEncoder.encode(x);
    }

    @ToString.Include(name = "y")
    private String y() {
        return HexEncoder.encode(y);
    }
}
