package com.weldano.authentication.fido2.server.core.model.common.cose;

import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Base of the COSE_Key forms; subclasses keep every byte array exactly as given.
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class COSEPublicKey {
    /**
     * Shared by every subclass; their equals and toString include it through callSuper.
     */
    private final COSEAlgorithmIdentifier algorithm;
}
