package com.weldano.authentication.fido2.server.core.converter;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;

import lombok.NoArgsConstructor;

/**
 * A converter that converts an {@link AuthenticatorDataFlags} into bytes and vice versa
 */
@NoArgsConstructor
public class AuthenticatorDataFlagsConverter {

    /**
     * Produces a value from 0 to 255 that holds only the bits for the flags modelled here.
     */
    public int encode(AuthenticatorDataFlags authenticatorDataFlags) {
        int flags = 0;

        if (authenticatorDataFlags.isUserPresent()) {
            flags = flags | 1 << AuthenticatorDataFlags.UP_FLAG_INDEX; // 00000001
        }
        // bit 1 is reserved for future use
        if (authenticatorDataFlags.isUserVerified()) {
            // Shift binds tighter than OR, so this is flags | (1 << UV_FLAG_INDEX).
            flags = flags | 1 << AuthenticatorDataFlags.UV_FLAG_INDEX; // 00000100
        }

        if (authenticatorDataFlags.getBackupEligibility()) {
            flags = flags | 1 << AuthenticatorDataFlags.BE_FLAG_INDEX; // 00001000
        }

        if (authenticatorDataFlags.getBackupState()) {
            flags = flags | 1 << AuthenticatorDataFlags.BS_FLAG_INDEX; // 00010000
        }

        // bit 5 is reserved for future use
        if (authenticatorDataFlags.isAttestedCredentialDataIncluded()) {
            flags = flags | 1 << AuthenticatorDataFlags.AT_FLAG_INDEX; // 01000000
        }

        if (authenticatorDataFlags.isExtensionDataIncluded()) {
            flags = flags | 1 << AuthenticatorDataFlags.ED_FLAG_INDEX; // 10000000
        }

        return flags;
    }

    public AuthenticatorDataFlags decode(int flags) {
        // All bits are passed through as given, including the reserved ones.
        return new AuthenticatorDataFlags(flags);
    }
}
