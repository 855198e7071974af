/*
 * An abstract base that keeps the symmetric and scheme fields shared by concrete public-parameter
 * types. Those types set the fields through the protected constructor. Getters, equality and
 * toString are generated, and toString shows symmetric as hex.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/*
 * TPMU_PUBLIC_PARMS – the parameters of a public area: TPMSRsaParms or TPMSEccParms.
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class TPMUPublicParms {
    private final byte[] symmetric;
    private final TPMIAlgScheme scheme;

    /**
     * Private and used only by the generated toString, which prints this text under the symmetric
     * name.
     */
    @ToString.Include(name = "symmetric")
    private String symmetric() {
        return HexEncoder.encode(symmetric);
    }
}
