/*
 * An immutable holder, made by a builder, for a parsed TPM key public area. Its toString shows the
 * authPolicy bytes as hex text through HexEncoder instead of an array reference.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.Builder;
import lombok.ToString;
import lombok.Value;

/**
 * TPMT_PUBLIC – the public area of a TPM key.
 */
@ToString
@Value
@Builder
public class TPMTPublic {
    TPMIAlgPublic type;
    TPMIAlgHash nameAlg;
    TPMAObject objectAttributes;
    byte[] authPolicy;
    TPMUPublicParms parameters;
    TPMUPublicId unique;

    @ToString.Include(name = "authPolicy")
    private String authPolicy() {
        return HexEncoder.encode(authPolicy);
    }
}
