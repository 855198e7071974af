/*
 * Converts public keys between Java's EC, RSA and EdDSA key interfaces and the COSE key model, in
 * both directions. The generic getCOSEPublicKey and getPublicKey check the runtime type and hand
 * off to one overload per key kind, and any other type raises NoSuchAlgorithmException. EC
 * coordinates are sized to the curve's field width, RSA numbers become minimal unsigned bytes, and
 * EdDSA keys are cut from the tail of their encoded form.
 */
package com.weldano.authentication.fido2.server.core.crypto.key;

import com.weldano.authentication.fido2.server.core.model.common.cose.COSEEllipticCurve;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.ECCPublicKey;
import com.weldano.authentication.fido2.server.core.model.common.cose.OKPPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.util.BigIntegerUtil;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

public class COSEPublicKeyUtil {
    /**
     * Only static helpers are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private COSEPublicKeyUtil() {
    }

    /**
     * Get COSE public key {@link COSEPublicKey COSEPublicKey} from public key
     *
     * @param publicKey                java public key. {@link ECPublicKey ECPublicKey}, {@link RSAPublicKey
     *                                 java.security.interfaces.RSAPublicKey} , or {@link EdECPublicKey EdECPublicKey}
     * @param coseAlgorithmIdentifier COSE algorithm identifier
     * @return COSE Public key
     * @throws NoSuchAlgorithmException no such algorithm exception
     */
    public static COSEPublicKey getCOSEPublicKey(PublicKey publicKey, COSEAlgorithmIdentifier coseAlgorithmIdentifier) throws NoSuchAlgorithmException {
        // Branches are tried in this order, so a key object implementing more than one of these
        // interfaces takes the first one that matches.
        if (publicKey instanceof ECPublicKey) {
            return getCOSEECCPublicKey((ECPublicKey) publicKey, coseAlgorithmIdentifier);
        }
        if (publicKey instanceof RSAPublicKey) {
            return getCOSERSAPublicKey((RSAPublicKey) publicKey, coseAlgorithmIdentifier);
        }
        if (publicKey instanceof EdECPublicKey) {
            return getCOSEOKPPublicKey((EdECPublicKey) publicKey, coseAlgorithmIdentifier);
        }
        throw new NoSuchAlgorithmException("Unsupported java public key");
    }

    /**
     * Both coordinates are converted at the curve's element size, 32 bytes on P-256, so x and y
     * come out at the same length; a key on any curve other than P-256, P-384 or P-521 makes
     * getCOSEEllipticCurve throw IllegalArgumentException.
     */
    public static ECCPublicKey getCOSEECCPublicKey(ECPublicKey publicKey, COSEAlgorithmIdentifier coseAlgorithmIdentifier) {
        ECParameterSpec ecParameterSpec = publicKey.getParams();
        int elementSize = getElementSize(ecParameterSpec.getCurve());
        byte[] x = BigIntegerUtil.convertToOctetStringBytes(publicKey.getW().getAffineX(), elementSize);
        byte[] y = BigIntegerUtil.convertToOctetStringBytes(publicKey.getW().getAffineY(), elementSize);
        return new ECCPublicKey(coseAlgorithmIdentifier, COSEPublicKeyUtil.getCOSEEllipticCurve(ecParameterSpec), x, y);
    }

    public static com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey getCOSERSAPublicKey(RSAPublicKey publicKey, COSEAlgorithmIdentifier coseAlgorithmIdentifier) {
        // RFC 8230 wants the minimum number of unsigned octets, e.g. 256 bytes for a 2048-bit modulus.
        byte[] n = BigIntegers.asUnsignedByteArray(publicKey.getModulus());
        // The exponent gets the same minimal unsigned form, so the common 65537 becomes the three
        // bytes 01 00 01.
        byte[] e = BigIntegers.asUnsignedByteArray(publicKey.getPublicExponent());
        return new com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey(coseAlgorithmIdentifier, n, e);
    }

    /**
     * The COSE curve is looked up by the key's parameter name, e.g. "Ed25519", and x is the raw
     * key taken from the encoded form.
     */
    public static OKPPublicKey getCOSEOKPPublicKey(EdECPublicKey publicKey, COSEAlgorithmIdentifier coseAlgorithmIdentifier) {
        byte[] x = extractRawEdX(publicKey);
        return new OKPPublicKey(coseAlgorithmIdentifier, COSEEllipticCurve.find(publicKey.getParams().getName()), x);
    }

    /**
     * Get java public key {@link PublicKey PublicKey} from COSE public key
     *
     * @param cosePublicKey COSE public key
     * @return java public key
     */
    public static PublicKey getPublicKey(COSEPublicKey cosePublicKey) throws NoSuchAlgorithmException, InvalidParameterSpecException, InvalidKeySpecException {
        // Each COSE key subtype goes to its own overload; any other subtype raises
        // NoSuchAlgorithmException.
        if (cosePublicKey instanceof ECCPublicKey) {
            return getPublicKey((ECCPublicKey) cosePublicKey);
        }
        if (cosePublicKey instanceof com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey) {
            return getPublicKey((com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey) cosePublicKey);
        }
        if (cosePublicKey instanceof OKPPublicKey) {
            return getPublicKey((OKPPublicKey) cosePublicKey);
        }
        throw new NoSuchAlgorithmException("Unsupported algorithm");
    }

    public static PublicKey getPublicKey(ECCPublicKey eccPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        ECKeyUtil.EllipticCurve curve = EllipticCurveMapper.getEllipticCurve(eccPublicKey.getCurve());
        // A COSE curve with no mapping comes back as null and is turned into
        // NoSuchAlgorithmException here.
        if (null == curve) throw new NoSuchAlgorithmException("Unsupported curve");
        return ECKeyUtil.publicKey(eccPublicKey.getX(), eccPublicKey.getY(), curve);
    }

    public static PublicKey getPublicKey(com.weldano.authentication.fido2.server.core.model.common.cose.RSAPublicKey rsaPublicKey) throws InvalidKeySpecException {
        return RSAKeyUtil.publicKey(rsaPublicKey.getN(), rsaPublicKey.getE());
    }

    public static PublicKey getPublicKey(OKPPublicKey okpPublicKey) throws InvalidKeySpecException {
        ECKeyUtil.EllipticCurve curve = EllipticCurveMapper.getEllipticCurve(okpPublicKey.getCurve());
        return ECKeyUtil.edDSAPublicKey(okpPublicKey.getX(), curve);
    }

    /**
     * Rounds the field size in bits up to whole bytes: P-256 gives (256 + 7) / 8 = 32, and P-521
     * gives (521 + 7) / 8 = 66.
     */
    private static int getElementSize(EllipticCurve curve) {
        int fieldSize = curve.getField().getFieldSize();
        return (fieldSize + 7) / 8;
    }

    /**
     * Compares the key's parameter spec with equals against P-256, P-384 and P-521 in turn; when
     * none matches it throws IllegalArgumentException, which getCOSEECCPublicKey passes on to its
     * caller.
     */
    private static COSEEllipticCurve getCOSEEllipticCurve(ECParameterSpec ecParameterSpec) {
        if (ECKeyUtil.EllipticCurve.SECP256R1.getEcParameterSpec().equals(ecParameterSpec))
            return COSEEllipticCurve.P256;
        if (ECKeyUtil.EllipticCurve.SECP384R1.getEcParameterSpec().equals(ecParameterSpec))
            return COSEEllipticCurve.P384;
        if (ECKeyUtil.EllipticCurve.SECP521R1.getEcParameterSpec().equals(ecParameterSpec))
            return COSEEllipticCurve.P521;
        throw new IllegalArgumentException("Unsupported elliptic curve parameter spec");
    }

    // The raw public key is the trailing bytes of the encoded key
    private static byte[] extractRawEdX(EdECPublicKey key) {
        byte[] encoded = key.getEncoded();

        int len;
        // Only these two curve names are accepted; each length is that curve's raw public key size
        // in bytes.
        switch (key.getParams().getName()) {
            case "Ed25519":
                len = 32;
                break;
            case "Ed448":
                len = 57;
                break;
            default:
                throw new IllegalArgumentException("Unsupported curve");
        }

        // getEncoded returns the X.509 SubjectPublicKeyInfo DER form, whose key bytes end the
        // structure, so for a 44-byte Ed25519 encoding this copies bytes 12 through 43, the
        // 32-byte raw key.
        return Arrays.copyOfRange(encoded, encoded.length - len, encoded.length);
    }
}
