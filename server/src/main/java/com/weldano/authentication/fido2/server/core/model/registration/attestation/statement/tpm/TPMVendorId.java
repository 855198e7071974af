package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import lombok.AllArgsConstructor;
import lombok.Getter;

/*
 * TPM vendor id from the TCG TPM Vendor ID Registry: four ASCII characters as one 32-bit value.
 */
@Getter
@AllArgsConstructor
public enum TPMVendorId {

    /**
     * The first character of the id is the most significant byte.
     */
    SAMSUNG(0x534D534E); // "SMSN"

    private final int value;

}
