/*
 * Holds a JWS's decoded header and payload along with its string form, the bytes that were signed
 * and the signature bytes.
 */
package com.weldano.authentication.fido2.server.core.crypto.jws.model;

import lombok.Data;

@Data
public final class JWSObject<T> {
    private final JOSEHeader header;
    private final T payload;
    private final String jwsString;
    private final byte[] toBeSignedMessage;
    private final byte[] signature;
}
