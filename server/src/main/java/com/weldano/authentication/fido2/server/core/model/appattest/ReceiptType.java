/*
 * The two receipt kinds a ReceiptPayload type can hold.
 */
package com.weldano.authentication.fido2.server.core.model.appattest;

public enum ReceiptType {
    ATTEST,
    RECEIPT
}
