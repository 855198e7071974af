package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/*
 * Decoded TPMA_OBJECT attribute bits; each flag maps to its bit position in the attribute value.
 */
@Getter
@ToString
@EqualsAndHashCode
public final class TPMAObject {

    private final boolean fixedTPM;
    private final boolean stClear;
    private final boolean fixedParent;
    private final boolean sensitiveDataOrigin;
    private final boolean userWithAuth;
    private final boolean adminWithPolicy;
    private final boolean noDA;
    private final boolean encryptedDuplication;
    private final boolean restricted;
    private final boolean decrypt;
    private final boolean signEncrypt;

    /**
     * Reads only bits 1, 2, 4-7, 10, 11 and 16-18; all other bits, set or not, are dropped, so
     * value() need not equal data.
     */
    public TPMAObject(long data) {

        this.fixedTPM = isSetBitFlag(data, 1);
        this.stClear = isSetBitFlag(data, 2);
        this.fixedParent = isSetBitFlag(data, 4);
        this.sensitiveDataOrigin = isSetBitFlag(data, 5);
        this.userWithAuth = isSetBitFlag(data, 6);
        this.adminWithPolicy = isSetBitFlag(data, 7);
        this.noDA = isSetBitFlag(data, 10);
        this.encryptedDuplication = isSetBitFlag(data, 11);
        this.restricted = isSetBitFlag(data, 16);
        this.decrypt = isSetBitFlag(data, 17);
        this.signEncrypt = isSetBitFlag(data, 18);

    }

    /**
     * Tests a single bit; index 1 gives mask 0x2, so data 0x6 reports true for indexes 1 and 2.
     * Index must be 0..63, since shifts wrap past 63.
     */
    public boolean isSetBitFlag(long data, int index) {

        // Set Bit Flag to 1 on any index position:
        // 1L << index
        long mask = 1L << index;

        // Result will return 1 if bit at index position is set to 1
        return (data & mask) == mask;

    }

    /**
     * Rebuilds the attribute word from the flags using the same bit positions as the constructor;
     * e.g. fixedTPM and restricted give 0x10002. Bit positions here and in the constructor must
     * stay in step.
     */
    public long value() {

        long value = 0L;

        if (fixedTPM) {
            value = setBitFlag(value, 1);
        }

        if (stClear) {
            value = setBitFlag(value, 2);
        }

        if (fixedParent) {
            value = setBitFlag(value, 4);
        }

        if (sensitiveDataOrigin) {
            value = setBitFlag(value, 5);
        }

        if (userWithAuth) {
            value = setBitFlag(value, 6);
        }

        if (adminWithPolicy) {
            value = setBitFlag(value, 7);
        }

        if (noDA) {
            value = setBitFlag(value, 10);
        }

        if (encryptedDuplication) {
            value = setBitFlag(value, 11);
        }

        if (restricted) {
            value = setBitFlag(value, 16);
        }

        if (decrypt) {
            value = setBitFlag(value, 17);
        }

        if (signEncrypt) {
            value = setBitFlag(value, 18);
        }

        return value;

    }

    private long setBitFlag(long target, int index) {

        // Set Bit Flag to 1 on any index position:
        // 1L << index
        long mask = 1L << index;

        // 'or(|)' operator will return 1 if any of bit is set to 1
        return target | mask;

    }

}
