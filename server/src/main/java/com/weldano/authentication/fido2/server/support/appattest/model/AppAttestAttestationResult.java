package com.weldano.authentication.fido2.server.support.appattest.model;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAppAttestationStatement;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Result of an App Attest attestation: the decoded {@link AttestationObject} parameterized
 * with {@link AppleAppAttestationStatement}, together with its CBOR-encoded bytes.
 *
 * @see AttestationObject
 * @see AppleAppAttestationStatement
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AppAttestAttestationResult {

    /** The decoded attestation object, parameterized with the Apple App Attest statement. */
    private final AttestationObject<AppleAppAttestationStatement> attestationObject;

    /** The CBOR-encoded attestation bytes. */
    private final byte[] attestationObjectBytes;

}
