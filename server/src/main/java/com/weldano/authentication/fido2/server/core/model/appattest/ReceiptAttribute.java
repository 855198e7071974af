package com.weldano.authentication.fido2.server.core.model.appattest;

import lombok.Value;

/**
 * Leaf Value of ReceiptPayload
 *
 * <pre>
 *     Asn1sequence:
 *          - Int (type)
 *          - Int (version)
 *          - OctetString (value)
 * </pre>
 */
@Value
public class ReceiptAttribute {
    int    type;
    int    version;
    /**
     * The bytes are kept raw; how they read depends on type.
     */
    byte[] value;
}
