/*
 * Reads or writes the algorithm-specific parameter block of a TPM public area by choosing the RSA
 * or ECC parameter converter. The stream overload of decode consumes exactly 10 bytes for RSA or 8
 * for ECC and leaves the stream just after them, so TPMTPublicConverter can read the unique field
 * next. The byte-array overload wraps its input in a new stream for standalone use.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSRsaParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMUPublicParms;
import com.weldano.authentication.fido2.server.core.util.TPMBytesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TPMUPublicParmsConverter {

    private final TPMSRsaParmsConverter rsaParmsConverter;
    private final TPMSEccParmsConverter eccParmsConverter;

    public TPMUPublicParms decode(byte[] encoded, TPMIAlgPublic selector) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(encoded);

        return decode(inputStream, selector);
    }

    public TPMUPublicParms decode(ByteArrayInputStream inputStream, TPMIAlgPublic selector) throws IOException {
        if (selector == TPMIAlgPublic.RSA) {
            // The block is cut at a fixed size before it reaches the sub-converter, so the
            // sub-converter never sees bytes beyond the parameters.
            return rsaParmsConverter.decode(TPMBytesUtil.readFixedLengthBytes(inputStream, 10));
        } else if (selector == TPMIAlgPublic.ECC) {
            return eccParmsConverter.decode(TPMBytesUtil.readFixedLengthBytes(inputStream, 8));
        }

        throw new IllegalArgumentException("Not supported algorithm selector: " + selector);
    }

    public byte[] encode(TPMUPublicParms publicParms) throws IOException {
        // Encoding picks the converter from the object's class rather than from a selector; null
        // matches neither check and ends in the IllegalArgumentException below.
        if (publicParms instanceof TPMSRsaParms) {
            return rsaParmsConverter.encode((TPMSRsaParms) publicParms);
        } else if (publicParms instanceof TPMSEccParms) {
            return eccParmsConverter.encode((TPMSEccParms) publicParms);
        }

        throw new IllegalArgumentException("Not supported TPMUPublicParms type");
    }
}
