package com.weldano.authentication.fido2.server.support.appattest.model;

import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Result of an App Attest assertion: the decoded {@code DCAssertionObject} together with
 * its CBOR-encoded bytes.
 *
 * @see DCAssertionObject
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AppAttestAssertionResult {

    /** The decoded {@code DCAssertionObject}. */
    private final DCAssertionObject assertionObject;

    /** The CBOR-encoded assertion bytes. */
    private final byte[] assertionObjectBytes;


}
