/*
 * Immutable receipt contents, one decoded attribute per field as the trailing comments show,
 * assembled through the Lombok builder. Lombok's equals and hashCode cover every field and compare
 * the clientHash array by content.
 */
package com.weldano.authentication.fido2.server.core.model.appattest;

import java.security.cert.Certificate;
import java.time.Instant;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@EqualsAndHashCode
@ToString
public final class ReceiptPayload {
    private final String appId;                     // AppAttestReceiptConstant.APP_ID_INDEX
    private final Certificate certificate;          // AppAttestReceiptConstant.ATTESTED_PUBLIC_KEY
    private final byte[]     clientHash;            // AppAttestReceiptConstant.CLIENT_HASH
    private final String     token;                 // AppAttestReceiptConstant.TOKEN
    private final ReceiptType type;                 // AppAttestReceiptConstant.RECEIPT_TYPE
    private final String     environment;           // AppAttestReceiptConstant.ENVIRONMENT
    private final Instant    createdAt;             // AppAttestReceiptConstant.CREATION_TIME
    /**
     * Boxed so a receipt without a risk metric can leave it null; any field not set on the builder
     * is null.
     */
    private final Integer     riskMetric;             // AppAttestReceiptConstant.RISK_METRIC
    private final Instant    notBefore;             // AppAttestReceiptConstant.NOT_BEFORE
    private final Instant    expiresAt;              // AppAttestReceiptConstant.EXPIRATION_TIME
}
