package com.weldano.authentication.fido2.server.core.model.common;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;

import lombok.Builder;
import lombok.ToString;
import lombok.Value;

/**
 * bytes holds the encoded authenticator data as given to the builder; the model does not compute
 * it from the other fields.
 */
@Value
@Builder
public class AuthenticatorData {
    @ToString.Exclude byte[] rpIdHash;
    AuthenticatorDataFlags flags;
    long signCount;
    AttestedCredentialData attestedCredentialData;
    AuthenticatorExtensions extensions;
    @ToString.Exclude byte[] bytes;

    /**
     * toString shows the hash as lower-case hex under the name rpIdHash. A null array prints as
     * null.
     */
    @ToString.Include(name = "rpIdHash")
    private String rpIdHash() {
        return HexEncoder.encode(rpIdHash);
    }

    /**
     * Gives the same hex rendering for the encoded bytes.
     */
    @ToString.Include(name = "bytes")
    private String bytes() {
        return HexEncoder.encode(bytes);
    }
}
