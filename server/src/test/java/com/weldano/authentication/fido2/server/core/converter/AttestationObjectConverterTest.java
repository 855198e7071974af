/*
 * Checks the attestation-object converter against exact CBOR bytes and by round trip. The first
 * test sends each statement type through encode, a hex comparison, decode and a second encode that
 * must reproduce the bytes. The second builds authenticator data holding an EC, RSA or EdDSA
 * credential key plus three extensions, pins the key prefix and extension suffix, and checks the
 * data survives both the attestation-object and authenticator-data converters unchanged. One
 * CBORConverter instance is shared throughout.
 */
package com.weldano.authentication.fido2.server.core.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.crypto.key.COSEPublicKeyUtil;
import com.weldano.authentication.fido2.server.core.model.common.AttestedCredentialData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorDataFlags;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidKeyAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AndroidSafetyNetAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAnonymousAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.AppleAppAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.FIDOU2FAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.NoneAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.PackedAttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.TPMAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class AttestationObjectConverterTest {

    /**
     * The same CBORConverter instance feeds this converter and the authenticator-data
     * sub-converters built in the second test.
     */
    private static final CBORConverter CBOR_CONVERTER = new CBORConverter();
    private static final AttestationObjectConverter<AttestationStatement> CONVERTER =
            new AttestationObjectConverter<>(CBOR_CONVERTER);

    /**
     * One-byte sig and x5c keep each field's CBOR short and identical across formats, so the same
     * hex fragments recur in the expected strings.
     */
    private static final byte[] SIG = {1};
    private static final List<byte[]> X5C = List.of(new byte[]{3});
    /**
     * Kept as constants because the compound row nests these same two statements and expects their
     * attStmt hex unchanged inside its array.
     */
    private static final AndroidKeyAttestationStatement ANDROID_KEY =
            new AndroidKeyAttestationStatement(COSEAlgorithmIdentifier.ES256, SIG, X5C);
    private static final AndroidSafetyNetAttestationStatement SAFETY_NET =
            new AndroidSafetyNetAttestationStatement("1", new byte[]{6});
    // attStmt maps in CBOR hex; x5c = [h'03'] is 63783563 814103, sig = h'01' is 63736967 4101
    private static final String ANDROID_KEY_HEX = "a3 63616c67 26 63736967 4101 63783563 814103";
    private static final String SAFETY_NET_HEX = "a2 63766572 6131 68726573706f6e7365 4106";

    /**
     * Each row pairs a statement with the CBOR of its attStmt map, spaced by field; the leading
     * byte counts entries, so a3 means three pairs and a0 is the empty map of the none format.
     */
    static Stream<Arguments> statements() {
        // The packed rows differ only in x5c: null shrinks the map from a3 to a2 with no x5c pair,
        // so a null chain is omitted rather than written as CBOR null. The compound row is a
        // two-element array (82) of fmt/attStmt maps built from ANDROID_KEY_HEX and
        // SAFETY_NET_HEX, so nested statements must encode exactly as they do alone.
        return Stream.of(
                Arguments.of(new PackedAttestationStatement(COSEAlgorithmIdentifier.ES256, SIG, X5C),
                        "a3 63616c67 26 63736967 4101 63783563 814103"),
                Arguments.of(new PackedAttestationStatement(COSEAlgorithmIdentifier.ES256, SIG, null),
                        "a2 63616c67 26 63736967 4101"),
                Arguments.of(new TPMAttestationStatement("2.0", COSEAlgorithmIdentifier.RS256, X5C, SIG, new byte[]{5}, new byte[]{4}),
                        "a6 63616c67 390100 63736967 4101 63766572 63322e30 63783563 814103 6770756241726561 4104 6863657274496e666f 4105"),
                Arguments.of(ANDROID_KEY, ANDROID_KEY_HEX),
                Arguments.of(SAFETY_NET, SAFETY_NET_HEX),
                Arguments.of(new FIDOU2FAttestationStatement(X5C, SIG), "a2 63736967 4101 63783563 814103"),
                Arguments.of(new NoneAttestationStatement(), "a0"),
                Arguments.of(new AppleAnonymousAttestationStatement(X5C), "a1 63783563 814103"),
                Arguments.of(new AppleAppAttestationStatement(X5C, new byte[]{7}), "a2 63783563 814103 6772656365697074 4107"),
                Arguments.of(new CompoundAttestationStatement(List.of(ANDROID_KEY, SAFETY_NET)),
                        "82 a2 63666d74 6b616e64726f69642d6b6579 6761747453746d74 " + ANDROID_KEY_HEX
                                + " a2 63666d74 71616e64726f69642d7361666574796e6574 6761747453746d74 " + SAFETY_NET_HEX));
    }

    @ParameterizedTest
    @MethodSource("statements")
    void eachFormatEncodesToItsAttStmtLayoutAndDecodesBack(AttestationStatement statement, String attStmtHex) throws Exception {
        // The format comes from the statement, and expected wraps attStmtHex in a two-entry map
        // whose fmt value textHex builds from that format's name.
        AttestationFormatIdentifier format = statement.getFormatIdentifier();
        // the attestation object of an assertion: {fmt, attStmt} without authData
        String expected = "a2 63666d74 " + textHex(format.getValue()) + " 6761747453746d74 " + attStmtHex;

        // Null authenticator data must be left out of the map entirely, as the a2 header in
        // expected requires and assertNull after decoding confirms.
        byte[] encoded = CONVERTER.encode(new AttestationObject<>(format, statement, null));
        assertEquals(expected.replace(" ", ""), HexUtil.toHexString(encoded));

        AttestationObject<AttestationStatement> decoded = CONVERTER.decode(encoded);
        assertEquals(format, decoded.getFormat());
        // The decoder must choose the statement class from fmt alone; this catches a wrong mapping
        // even when the bytes round-trip.
        assertEquals(format.getClazz(), decoded.getAttestationStatement().getClass());
        assertNull(decoded.getAuthenticatorData());
        // every field the serializer writes was read back
        assertArrayEquals(encoded, CONVERTER.encode(decoded));
    }

    /**
     * Keys are generated afresh on each run, so each row carries only the fixed leading bytes of
     * its COSE encoding, up to where the random key material starts.
     */
    static Stream<Arguments> keys() throws Exception {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        return Stream.of(
                Arguments.of(ec.generateKeyPair(), COSEAlgorithmIdentifier.ES256, "a5010203262001215820"),
                // RFC 8230: n is the minimal unsigned 256 bytes of a 2048-bit modulus
                Arguments.of(rsa.generateKeyPair(), COSEAlgorithmIdentifier.RS256, "a401030339010020590100"),
                Arguments.of(KeyPairGenerator.getInstance("Ed25519").generateKeyPair(), COSEAlgorithmIdentifier.EdDSA, "a4010103272006215820"));
    }

    @ParameterizedTest
    @MethodSource("keys")
    void authenticatorDataWithCredentialAndExtensionsRoundTripsByteForByte(KeyPair keyPair, COSEAlgorithmIdentifier alg,
                                                                          String coseKeyPrefixHex) throws Exception {
        COSEPublicKey cosePublicKey = COSEPublicKeyUtil.getCOSEPublicKey(keyPair.getPublic(), alg);
        // Map.of has no defined iteration order, so the fixed suffix checked below holds only if
        // the extension encoder orders the keys itself.
        AuthenticatorExtensions extensions = new AuthenticatorExtensions(Map.of(
                WebAuthnExtensionIdentifier.CRED_PROPS, Map.of("rk", true),
                WebAuthnExtensionIdentifier.UVM, List.of(List.of(2, 2, 1)),
                WebAuthnExtensionIdentifier.PRF, Map.of("enabled", false, "results", Map.of("first", new byte[]{9}))));
        AuthenticatorData authenticatorData = AuthenticatorData.builder()
                .rpIdHash(new byte[32])
                .flags(new AuthenticatorDataFlags(true, true, false, false, true, true))
                .signCount(7)
                .attestedCredentialData(new AttestedCredentialData("00000000-0000-0000-0000-000000000001", "AQID", cosePublicKey))
                .extensions(extensions)
                .build();
        // Assembled from its three sub-converters around the shared CBORConverter, so authData can
        // be encoded directly and compared with what the attestation-object path decodes.
        AuthenticatorDataConverter authenticatorDataConverter = new AuthenticatorDataConverter(
                new AuthenticatorExtensionConverter(CBOR_CONVERTER), new AttestedCredentialDataConverter(CBOR_CONVERTER),
                new AuthenticatorDataFlagsConverter());
        byte[] authData = authenticatorDataConverter.encode(authenticatorData);

        // header(37) aaguid(16) idLength(2) id(3), then the COSE key with integer labels
        String hex = HexUtil.toHexString(authData);
        // The offset 2 * 58 skips the 58 header and credential-id bytes at two hex characters
        // each, so the COSE prefix must start at character 116.
        assertTrue(hex.startsWith(coseKeyPrefixHex, 2 * 58), hex);
        // extensions in CTAP2 canonical form: definite lengths, shorter keys first
        assertTrue(hex.endsWith("a3 63707266 a2 67656e61626c6564f4 67726573756c7473a1656669727374 4109 6375766d 8183020201 696372656450726f7073 a162726bf5"
                .replace(" ", "")), hex);

        byte[] encoded = CONVERTER.encode(new AttestationObject<>(AttestationFormatIdentifier.NONE, new NoneAttestationStatement(), authenticatorData));
        AuthenticatorData decoded = CONVERTER.decode(encoded).getAuthenticatorData();

        assertArrayEquals(authData, decoded.getBytes());
        assertEquals(cosePublicKey, decoded.getAttestedCredentialData().getCredentialPublicKey());
        // Re-encoding the decoded data through both converters must give the same bytes again, so
        // decoding keeps everything the encoder writes.
        assertArrayEquals(authData, authenticatorDataConverter.encode(decoded));
        assertArrayEquals(encoded, CONVERTER.encode(new AttestationObject<>(AttestationFormatIdentifier.NONE, new NoneAttestationStatement(), decoded)));
        // Converting the decoded COSE key back to a Java key and comparing encoded forms checks
        // that the COSE fields carry the whole key, not just a matching prefix.
        assertArrayEquals(keyPair.getPublic().getEncoded(),
                COSEPublicKeyUtil.getPublicKey(decoded.getAttestedCredentialData().getCredentialPublicKey()).getEncoded());
    }

    /**
     * Builds a CBOR text string: header byte 0x60 plus the length, then the ASCII bytes, so a
     * 6-character name gives 66 and six bytes; this one-byte header only works for names of at
     * most 23 bytes.
     */
    private static String textHex(String text) {
        return HexUtil.toHexString(new byte[]{(byte) (0x60 + text.length())}) + HexUtil.toHexString(text.getBytes(StandardCharsets.US_ASCII));
    }
}
