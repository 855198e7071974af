/*
 * Converts the TPM clock block between its fixed 17-byte form and the model. Decode reads from a
 * stream shared with the caller, and encode writes a new 17-byte array.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSClockInfo;
import com.weldano.authentication.fido2.server.core.util.BigIntegerUtil;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;
import com.weldano.authentication.fido2.server.core.util.UnsignedNumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * TPMS_CLOCK_INFO in 17 bytes: clock(8) resetCount(4) restartCount(4) safe(1).
 */
public class TPMSClockInfoConverter {

    public TPMSClockInfo decode(ByteArrayInputStream inputStream) throws IOException {
        // The 8 bytes are read as an unsigned magnitude (signum 1), so a set top bit still gives a
        // positive value. For example, 0xFF followed by seven zero bytes is 255 × 2^56, not a
        // negative number.
        BigInteger clock = new BigInteger(1, TPMBytesUtil.readFixedLengthBytes(inputStream, 8));
        // Stored as a long, which holds any unsigned 32-bit count without going negative.
        long resetCount = UnsignedNumberUtil.getLong(TPMBytesUtil.readFixedLengthBytes(inputStream, 4));
        long restartCount = UnsignedNumberUtil.getLong(TPMBytesUtil.readFixedLengthBytes(inputStream, 4));
        // Any non-zero byte counts as safe.
        boolean safe = TPMBytesUtil.readFixedLengthBytes(inputStream, 1)[0] != 0;

        return new TPMSClockInfo(clock, resetCount, restartCount, safe);
    }

    public byte[] encode(TPMSClockInfo clockInfo) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        outputStream.write(BigIntegerUtil.convertToOctetStringBytes(clockInfo.getClock(), 8));
        outputStream.write(UnsignedNumberUtil.getUnsigned32BitInteger(clockInfo.getResetCount()));
        outputStream.write(UnsignedNumberUtil.getUnsigned32BitInteger(clockInfo.getRestartCount()));
        // Writes one byte, 1 or 0. Since decode treats any non-zero byte as true, a decoded byte
        // of 2 is re-encoded as 1.
        outputStream.write(clockInfo.isSafe() ? 1 : 0);

        return outputStream.toByteArray();
    }
}
