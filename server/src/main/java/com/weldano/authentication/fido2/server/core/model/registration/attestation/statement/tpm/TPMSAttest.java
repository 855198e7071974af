/*
 * Immutable attestation record created through a Lombok builder; byte-array fields sit beside the
 * attest type, clock info and certify info, and toString renders the arrays as hex.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.Builder;
import lombok.ToString;
import lombok.Value;

@ToString
@Value
@Builder
public class TPMSAttest {
    byte[] magic;
    TPMIStAttestType type;
    byte[] qualifiedSigner;
    byte[] extraData;
    TPMSClockInfo clockInfo;
    byte[] firmwareVersion;
    TPMSCertifyInfo attested;

    /**
     * Of the four hex helpers, only this one checks for null, so an unset magic prints as null
     * instead of reaching HexEncoder.
     */
    @ToString.Include(name = "magic")
    private String magic() {
        if (magic == null)
            return null;
        else
            return HexEncoder.encode(magic);
    }

    /**
     * This helper and the two below hand the array straight to HexEncoder.encode for the toString
     * output.
     */
    @ToString.Include(name = "qualifiedSigner")
    private String qualifiedSigner() {
        return HexEncoder.encode(qualifiedSigner);
    }

    @ToString.Include(name = "extraData")
    private String extraData() {
        return HexEncoder.encode(extraData);
    }

    @ToString.Include(name = "firmwareVersion")
    private String firmwareVersion() {
        return HexEncoder.encode(firmwareVersion);
    }
}
