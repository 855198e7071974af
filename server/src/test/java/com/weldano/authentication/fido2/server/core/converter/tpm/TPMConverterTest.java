/*
 * Pins the byte layout of two TPM structures, the certify-kind attest structure and the public
 * areas of an ECC and an RSA key. Each test encodes a built object, compares it with hand-written
 * hex, and decodes it back to an equal object. Converters are assembled by hand from their
 * sub-converters.
 */
package com.weldano.authentication.fido2.server.core.converter.tpm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPM2BPublicKeyRSA;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMAObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMEccCurve;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgHash;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgPublic;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIAlgScheme;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMIStAttestType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSAttest;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSCertifyInfo;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSClockInfo;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSEccPoint;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMSRsaParms;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm.TPMTPublic;
import com.weldano.authentication.fido2.server.core.util.HexUtil;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TPMConverterTest {

    /**
     * Two-byte algorithm code passed as the first and last ECC parameters and the first RSA
     * parameter; it shows up as 0010 in the expected hex.
     */
    private static final byte[] NULL_ALG = {0x00, 0x10};

    /**
     * The int is cast to byte, so 0xAA is stored as its low eight bits and prints as aa.
     */
    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /**
     * Lets the expected layouts be written with a space between fields.
     */
    private static String hex(String spaced) {
        return spaced.replace(" ", "");
    }

    @Test
    void tpmsAttestOfTheCertifyKindRoundTrips() throws Exception {
        TPMSAttestConverter converter = new TPMSAttestConverter(new TPMSClockInfoConverter(), new TPMCertifyInfoConverter());
        TPMSAttest attest = TPMSAttest.builder()
                .magic(HexUtil.toByteArray("ff544347"))
                .type(TPMIStAttestType.CERTIFY)
                .qualifiedSigner(new byte[4])
                .extraData(filled(32, 0xAA))
                .clockInfo(new TPMSClockInfo(BigInteger.valueOf(0x0102030405L), 6, 7, true))
                .firmwareVersion(HexUtil.toByteArray("0001000200001111"))
                .attested(new TPMSCertifyInfo(filled(34, 0xBB), new byte[8]))
                .build();

        byte[] encoded = converter.encode(attest);

        // Fields follow in build order: variable ones carry a two-byte big-endian size (0004 for
        // qualifiedSigner, 0020 = 32 for extraData, 0022 = 34 and 0008 for the certify pair),
        // while the clock value 0x0102030405 fills eight bytes, the two ints four each and true a
        // single 01.
        assertEquals(hex("ff544347 8017 0004 00000000 0020 " + "aa".repeat(32)
                + " 0000000102030405 00000006 00000007 01 0001000200001111 0022 " + "bb".repeat(34) + " 0008 0000000000000000"),
                HexUtil.toHexString(encoded));
        // Decoding must give an object equal to the one built, so no field is lost or misread.
        assertEquals(attest, converter.decode(encoded));
    }

    @Test
    void tpmtPublicOfEccAndRsaKeysRoundTrips() throws Exception {
        TPMTPublicConverter converter = new TPMTPublicConverter(
                new TPMUPublicParmsConverter(new TPMSRsaParmsConverter(), new TPMSEccParmsConverter()),
                new TPM2BPublicKeyRSAConverter(), new TPMSEccPointConverter());
        TPMTPublic ecc = TPMTPublic.builder()
                .type(TPMIAlgPublic.ECC)
                .nameAlg(TPMIAlgHash.SHA256)
                .objectAttributes(new TPMAObject(0L))
                .authPolicy(new byte[32])
                .parameters(new TPMSEccParms(NULL_ALG, TPMIAlgScheme.ECDSA, TPMEccCurve.NIST_P256, NULL_ALG))
                .unique(new TPMSEccPoint(filled(32, 0x11), filled(32, 0x22)))
                .build();
        TPMTPublic rsa = TPMTPublic.builder()
                .type(TPMIAlgPublic.RSA)
                .nameAlg(TPMIAlgHash.SHA256)
                .objectAttributes(new TPMAObject(0x60072L))
                .authPolicy(new byte[0])
                .parameters(new TPMSRsaParms(NULL_ALG, TPMIAlgScheme.RSASSA, HexUtil.toByteArray("0800"), new byte[4]))
                .unique(new TPM2BPublicKeyRSA(filled(256, 0x33)))
                .build();

        byte[] eccEncoded = converter.encode(ecc);
        byte[] rsaEncoded = converter.encode(rsa);

        // ECC layout: type, name algorithm, four attribute bytes, authPolicy behind size 0020,
        // four two-byte parameter codes in constructor order, then x and y, each behind size 0020.
        assertEquals(hex("0023 000b 00000000 0020 " + "00".repeat(32) + " 0010 0018 0003 0010 0020 " + "11".repeat(32)
                + " 0020 " + "22".repeat(32)), HexUtil.toHexString(eccEncoded));
        // The empty authPolicy is just size 0000; the RSA parms write two codes and then the
        // keyBits and exponent bytes as given with no size prefix, and the modulus follows behind
        // size 0100 = 256.
        assertEquals(hex("0001 000b 00060072 0000 0010 0014 0800 00000000 0100 " + "33".repeat(256)),
                HexUtil.toHexString(rsaEncoded));
        assertEquals(ecc, converter.decode(eccEncoded));
        assertEquals(rsa, converter.decode(rsaEncoded));
    }
}
