/*
 * Immutable clock snapshot holding a BigInteger clock, reset and restart counts and a safe flag,
 * with Lombok-generated equality and toString.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

import java.math.BigInteger;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@ToString
@EqualsAndHashCode
@Value
public class TPMSClockInfo {
    BigInteger clock;
    long resetCount;
    long restartCount;
    boolean safe;
}
