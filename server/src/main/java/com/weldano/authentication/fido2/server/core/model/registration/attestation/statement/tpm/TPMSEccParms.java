/*
 * ECC variant of the public parameters, adding a curve identifier and kdf bytes to the symmetric
 * bytes and scheme kept by TPMUPublicParms.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

/**
 * Because callSuper is false, equals and hashCode compare only curveID and kdf, not the inherited
 * symmetric bytes or scheme.
 */
@ToString
@EqualsAndHashCode(callSuper = false)
@Value
public class TPMSEccParms extends TPMUPublicParms {
    TPMEccCurve curveID;
    byte[] kdf;

    public TPMSEccParms(byte[] symmetric, TPMIAlgScheme scheme, TPMEccCurve curveID, byte[] kdf) {
        super(symmetric, scheme);
        this.curveID = curveID;
        this.kdf = kdf;
    }

    @ToString.Include(name = "kdf")
    private String kdf() {
        return HexEncoder.encode(kdf);
    }
}
