/*
 * Immutable pair of name and qualified name byte arrays; Lombok's generated equals and hashCode
 * compare array contents, and toString prints both as hex through the private helpers below.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@ToString
@EqualsAndHashCode
@Value
public class TPMSCertifyInfo {
    byte[] name;
    byte[] qualifiedName;

    @ToString.Include(name = "name")
    private String name() {
        return HexEncoder.encode(name);
    }

    @ToString.Include(name = "qualifiedName")
    private String qualifiedName() {
        return HexEncoder.encode(qualifiedName);
    }
}
