/*
 * RSA variant of the public parameters, carrying keyBits and exponent as raw byte arrays next to
 * the inherited symmetric bytes and scheme.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * With callSuper = true, equality also runs the equals and hashCode of TPMUPublicParms, unlike
 * TPMSEccParms.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
@Value
public class TPMSRsaParms extends TPMUPublicParms {
    byte[] keyBits;
    byte[] exponent;

    public TPMSRsaParms(byte[] symmetric, TPMIAlgScheme scheme, byte[] keyBits, byte[] exponent) {
        super(symmetric, scheme);
        this.keyBits = keyBits;
        this.exponent = exponent;
    }

    @ToString.Include(name = "keyBits")
    private String keyBits() {
        return HexEncoder.encode(keyBits);
    }

    @ToString.Include(name = "exponent")
    private String exponent() {
        return HexEncoder.encode(exponent);
    }
}
