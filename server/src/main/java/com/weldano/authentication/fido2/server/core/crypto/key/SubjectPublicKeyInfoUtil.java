package com.weldano.authentication.fido2.server.core.crypto.key;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.internal.asn1.edec.EdECObjectIdentifiers;

/**
 * {@link SubjectPublicKeyInfo}를 이용하여 {@link PublicKey}를 생성하기 위한 유틸리티 클래스.
 */
public class SubjectPublicKeyInfoUtil {
    /**
     * Don't let anyone instantiate this class.
     */
    private SubjectPublicKeyInfoUtil() {
    }

    /**
     * Subject Public Key Info로부터 {@link PublicKey}를 생성한다.
     *
     * @param der DER(X.509) 형식으로 공개 키를 나타내는 바이트 배열
     * @return PublicKey
     * @throws NoSuchAlgorithmException KeyFactory 생성 실패시
     * @throws InvalidKeySpecException PublicKey 생성 실패시
     */
    public static PublicKey getPublicKey(byte[] der) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // SubjectPublicKeyInfo 객체 생성
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(der);
        // 알고리즘 OID를 알고리즘 이름으로 변환
        String algorithm = mapOIDToAlgorithm(subjectPublicKeyInfo.getAlgorithm());
        // X509EncodedKeySpec 생성
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(der);
        // KeyFactory 생성
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        // PublicKey 생성
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Ed25519 and Ed448 both map to the generic EdDSA name, so a single KeyFactory handles either
     * curve.
     */
    private static String mapOIDToAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
        ASN1ObjectIdentifier id = algorithmIdentifier.getAlgorithm();
        if (PKCSObjectIdentifiers.rsaEncryption.equals(id)) {
            return "RSA";
        } else if (X9ObjectIdentifiers.id_ecPublicKey.equals(id)) {
            return "EC";
        } else if (EdECObjectIdentifiers.id_Ed25519.equals(id) || EdECObjectIdentifiers.id_Ed448.equals(id)) {
            return "EdDSA";
        } else {
            // An unknown OID fails with an unchecked exception, not with NoSuchAlgorithmException.
            throw new IllegalArgumentException("Unsupported algorithm OID: " + id);
        }
    }
}
