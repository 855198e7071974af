/*
 * Decodes the authenticator data flags byte into six named booleans, or takes them directly from
 * the caller. Either constructor sets every field once, and the object is immutable afterwards.
 * Each check method passes one single-bit mask to checkFlag. Bits 1 and 5 are not read.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * authenticatorData의 flags에 대한 상태를 나타낸다.
 */
@ToString
@Getter
@EqualsAndHashCode
public final class AuthenticatorDataFlags {

    public static final int UP_FLAG_INDEX = 0;

    public static final int UV_FLAG_INDEX = 2;

    public static final int BE_FLAG_INDEX = 3;

    public static final int BS_FLAG_INDEX = 4;

    public static final int AT_FLAG_INDEX = 6;

    public static final int ED_FLAG_INDEX = 7;

    // bit 0 : up
    private final boolean userPresent;
    // bit 2 : uv
    private final boolean userVerified;
    // bit 3 : be
    private final boolean backupEligibility;
    // bit 4 : bs
    private final boolean backupState;
    // bit 6 : at
    private final boolean attestedCredentialDataIncluded;
    // bit 7 : ed
    private final boolean extensionDataIncluded;

    /**
     * Example: flags 0b01000101 sets bits 0, 2 and 6, so userPresent, userVerified and
     * attestedCredentialDataIncluded are true and the other three are false. Only the low eight
     * bits matter, since every mask fits in one byte.
     */
    public AuthenticatorDataFlags(int flags) {
        this.userPresent = checkUPFlag(flags);
        this.userVerified = checkUVFlag(flags);
        this.backupEligibility = checkBEFlag(flags);
        this.backupState = checkBSFlag(flags);
        this.attestedCredentialDataIncluded = checkATFlag(flags);
        this.extensionDataIncluded = checkEDFlag(flags);
    }

    public AuthenticatorDataFlags(boolean userPresent, boolean userVerified, boolean backupEligibility, boolean backupState, boolean attestedCredentialDataIncluded, boolean extensionDataIncluded) {
        this.userPresent = userPresent;
        this.userVerified = userVerified;
        this.backupEligibility = backupEligibility;
        this.backupState = backupState;
        this.attestedCredentialDataIncluded = attestedCredentialDataIncluded;
        this.extensionDataIncluded = extensionDataIncluded;
    }

    /**
     * Lombok names boolean getters with an is prefix, so these get-prefixed accessors are written
     * by hand next to the generated ones.
     */
    public boolean getBackupEligibility() {
        return this.backupEligibility;
    }

    public boolean getBackupState() {
        return this.backupState;
    }

    private boolean checkUPFlag(int flags) {
        return checkFlag(flags, 0b1);
    }

    private boolean checkUVFlag(int flags) {
        return checkFlag(flags, 0b00000100);
    }

    private boolean checkBEFlag(int flags) {
        return checkFlag(flags, 0b00001000);
    }

    private boolean checkBSFlag(int flags) {
        return checkFlag(flags, 0b00010000);
    }

    private boolean checkATFlag(int flags) {
        return checkFlag(flags, 0b01000000);
    }

    private boolean checkEDFlag(int flags) {
        return checkFlag(flags, 0b10000000);
    }

    /**
     * Any set bit under the mask gives true; with the single-bit masks used here, that means
     * exactly that one bit.
     */
    private boolean checkFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
