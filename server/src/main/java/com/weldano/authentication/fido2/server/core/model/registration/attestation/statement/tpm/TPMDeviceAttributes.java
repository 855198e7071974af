package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/*
 * TPM device attributes: vendor ID (manufacturer), vendor model and firmware version.
 */
@Data
@Builder
public final class TPMDeviceAttributes {

    private final Long manufacturer;
    private final String model;
    @ToString.Exclude
    private final byte[] version;

    // Shown hex-encoded in toString
    @ToString.Include
    private String version() {
        return HexEncoder.encode(this.version);
    }

}
