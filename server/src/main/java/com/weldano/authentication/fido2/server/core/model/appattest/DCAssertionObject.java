/*
 * Immutable pair of an assertion signature and its authenticator data; Lombok's toString prints
 * the signature as hex rather than raw bytes.
 */
package com.weldano.authentication.fido2.server.core.model.appattest;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;

import lombok.ToString;
import lombok.Value;

@Value
public class DCAssertionObject {
    @ToString.Exclude byte[] signature;
    AuthenticatorData authenticatorData;

    // toString 에는 서명을 hex 문자열로 출력
    @ToString.Include
    private String signature() {
        return HexEncoder.encode(this.signature);
    }
}
