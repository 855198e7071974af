/*
 * Reads and writes DCAssertionObject values as CBOR through the object mapper held by the injected
 * CBORConverter, so the wire format follows however that mapper is configured for this type.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.appattest;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DCAssertionObjectConverter {

    private final CBORConverter cborConverter;

    public DCAssertionObject decode(byte[] bytes) throws IOException {
        return cborConverter.getConverter().readValue(bytes, DCAssertionObject.class);
    }

    public byte[] encode(DCAssertionObject object) throws IOException {
        return cborConverter.getConverter().writeValueAsBytes(object);
    }
}
