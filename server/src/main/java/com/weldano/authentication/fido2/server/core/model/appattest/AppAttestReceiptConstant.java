/*
 * Numeric attribute types for receipt payloads, each paired in ReceiptPayload's field comments
 * with the field it fills, plus the environment text for sandbox receipts.
 */
package com.weldano.authentication.fido2.server.core.model.appattest;

public class AppAttestReceiptConstant {
    public static final int APP_ID_INDEX       = 2;
    public static final int ATTESTED_PUBLIC_KEY = 3;
    public static final int CLIENT_HASH        = 4;
    public static final int TOKEN              = 5;
    public static final int RECEIPT_TYPE       = 6;
    public static final int ENVIRONMENT        = 7;
    public static final int CREATION_TIME      = 12;
    public static final int RISK_METRIC        = 17;
    public static final int NOT_BEFORE         = 19;
    public static final int EXPIRATION_TIME    = 21;
    /**
     * Environment attribute value that marks a sandbox receipt.
     */
    public static final String SANDBOX_ENVIRONMENT = "sandbox";
}
