/*
 * ECC public point given as x and y coordinate byte arrays, a TPMUPublicId variant whose equality
 * uses only these two arrays and whose toString shows them in hex.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@ToString
@EqualsAndHashCode(callSuper = false)
@Value
public class TPMSEccPoint extends TPMUPublicId {
    byte[] x;
    byte[] y;

    @ToString.Include(name = "x")
    private String x() {
        return HexEncoder.encode(x);
    }

    @ToString.Include(name = "y")
    private String y() {
        return HexEncoder.encode(y);
    }
}
