package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/*
 * RSA public key part (TPM2B_PUBLIC_KEY_RSA) of a TPM public area.
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public final class TPM2BPublicKeyRSA extends TPMUPublicId {

    /**
     * Raw modulus bytes are kept out of the default toString and shown hex-encoded through
     * buffer() instead.
     */
    @ToString.Exclude
    private final byte[] buffer;

    // Shown hex-encoded in toString
    @ToString.Include
    private String buffer() {
        return HexEncoder.encode(buffer);
    }

}
