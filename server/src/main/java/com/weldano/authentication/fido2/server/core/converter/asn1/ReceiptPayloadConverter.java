/*
 * Converts App Attest receipt payloads between a ReceiptPayload model and a DER-encoded ASN.1 set
 * of attribute sequences. Each attribute is a sequence of an integer type tag, an integer version
 * and an octet string value. Decode dispatches on the tag to fill a builder, while encode writes
 * one attribute per present field. Both directions run the same validate check, so decode rejects
 * an incomplete payload and encode refuses to write one. Text values are stored as raw string
 * bytes and timestamps as ISO-8601 text.
 */
package com.weldano.authentication.fido2.server.core.converter.asn1;

import com.weldano.authentication.fido2.server.core.crypto.encoder.CertificateEncoder;
import com.weldano.authentication.fido2.server.core.model.appattest.AppAttestReceiptConstant;
import com.weldano.authentication.fido2.server.core.model.appattest.ReceiptPayload;
import com.weldano.authentication.fido2.server.core.model.appattest.ReceiptType;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSet;

public class ReceiptPayloadConverter {

    /**
     * Returns null for null input. Otherwise it parses the bytes, fills the builder from each
     * recognised attribute and validates the result, throwing IllegalArgumentException when a
     * required field is absent or malformed.
     */
    public ReceiptPayload decode(byte[] encoded) throws IOException {
        if (encoded == null) {
            return null;
        }

        ReceiptPayload.ReceiptPayloadBuilder builder = ReceiptPayload.builder();
        DERSet attributeSet;

        try (ASN1InputStream inputStream = new ASN1InputStream(encoded)) {
            // Only the first ASN.1 object in the input is read. Wrapping it in a DERSet puts it at
            // index 0, which the loop below unpacks as the actual attribute set.
            attributeSet = new DERSet(inputStream.readObject());
        }

        // The decoded object is a set of attribute sequences, each holding
        // (attribute type, version, octet string value).
        for (ASN1Encodable attribute : ((DLSet) attributeSet.getObjectAt(0)).toArray()) {
            ASN1Sequence receiptAttribute = ASN1Sequence.getInstance(attribute);

            // The version at index 1 is not read; only the type tag and the octet string value are
            // used. A tag outside the cases below falls through the switch and is ignored, and a
            // repeated tag overwrites the earlier value in the builder.
            int attributeType = ASN1Integer.getInstance(receiptAttribute.getObjectAt(0)).getValue().intValue();
            ASN1Encodable attributeValue = receiptAttribute.getObjectAt(2);
            byte[] value = ASN1OctetString.getInstance(attributeValue).getOctets();

            switch (attributeType) {
                case AppAttestReceiptConstant.APP_ID_INDEX:
                    builder.appId(new String(value));
                    break;
                case AppAttestReceiptConstant.ATTESTED_PUBLIC_KEY:
                    try {
                        // Certificate parse errors are rethrown unchecked, so callers get the same
                        // IllegalArgumentException as for other bad payload content.
                        builder.certificate(CertificateEncoder.getCertificate(value));
                    } catch (CertificateException e) {
                        throw new IllegalArgumentException("Certificate in the receipt payload is malformed", e);
                    }
                    break;
                case AppAttestReceiptConstant.CLIENT_HASH:
                    builder.clientHash(value);
                    break;
                case AppAttestReceiptConstant.TOKEN:
                    builder.token(new String(value));
                    break;
                case AppAttestReceiptConstant.RECEIPT_TYPE:
                    // The text must match a ReceiptType constant name exactly; otherwise
                    // Enum.valueOf throws IllegalArgumentException.
                    builder.type(ReceiptType.valueOf(new String(value)));
                    break;
                case AppAttestReceiptConstant.ENVIRONMENT:
                    builder.environment(new String(value));
                    break;
                case AppAttestReceiptConstant.CREATION_TIME:
                    builder.createdAt(decodeDateTime(value));
                    break;
                case AppAttestReceiptConstant.RISK_METRIC:
                    // The risk metric is carried as decimal text, so the bytes of "5" become 5.
                    // Non-numeric text throws NumberFormatException.
                    builder.riskMetric(Integer.valueOf(new String(value)));
                    break;
                case AppAttestReceiptConstant.NOT_BEFORE:
                    builder.notBefore(decodeDateTime(value));
                    break;
                case AppAttestReceiptConstant.EXPIRATION_TIME:
                    builder.expiresAt(decodeDateTime(value));
            }
        }

        ReceiptPayload receiptPayload = builder.build();
        // Validation runs after building, so a receipt missing a required attribute fails here
        // instead of returning a partial model.
        validate(receiptPayload);
        return receiptPayload;
    }

    /**
     * Validation comes first, so the unconditional getters below never see null for app id,
     * certificate, client hash, token, type, creation time or expiration time.
     */
    public byte[] encode(ReceiptPayload payload) throws IOException {
        if (payload == null) {
            return null;
        }

        validate(payload);

        List<ASN1Encodable> receiptAttributes = new ArrayList<>();

        receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.APP_ID_INDEX, payload.getAppId().getBytes()));

        try {
            receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.ATTESTED_PUBLIC_KEY, payload.getCertificate().getEncoded()));
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException("Certificate in the receipt payload is malformed", e);
        }

        receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.CLIENT_HASH, payload.getClientHash()));
        receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.TOKEN, payload.getToken().getBytes()));
        receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.RECEIPT_TYPE, payload.getType().toString().getBytes()));

        // Environment, risk metric and not-before are written only when set; validate requires the
        // last two only when the type is RECEIPT.
        if (payload.getEnvironment() != null) {
            receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.ENVIRONMENT, payload.getEnvironment().getBytes()));
        }

        receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.CREATION_TIME, encodeDateTime(payload.getCreatedAt())));

        if (payload.getRiskMetric() != null) {
            receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.RISK_METRIC, payload.getRiskMetric().toString().getBytes()));
        }
        if (payload.getNotBefore() != null) {
            receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.NOT_BEFORE, encodeDateTime(payload.getNotBefore())));
        }

        receiptAttributes.add(buildReceiptAttribute(AppAttestReceiptConstant.EXPIRATION_TIME, encodeDateTime(payload.getExpiresAt())));

        // DER encoding sorts the elements of a set, so the order of the additions above does not
        // fix their order in the output bytes. Decode does not depend on that order because it
        // dispatches on each tag.
        DERSet attributeSet = new DERSet(receiptAttributes.toArray(new ASN1Encodable[0]));

        return attributeSet.getEncoded();
    }

    /**
     * Shared by decode and encode. Environment is optional, but when it is set it must equal the
     * sandbox constant. A RECEIPT type also needs a risk metric and a not-before time, while other
     * types may omit them.
     */
    private void validate(ReceiptPayload payload) {
        if (payload.getAppId() == null || payload.getAppId().isEmpty()) {
            throw new IllegalArgumentException("App Id is missing in the receipt payload");
        }

        if (payload.getCertificate() == null) {
            throw new IllegalArgumentException("Certificate is missing in the receipt payload");
        }

        if (payload.getClientHash() == null) {
            throw new IllegalArgumentException("ClientHash is missing in the receipt payload");
        }

        if (payload.getToken() == null) {
            throw new IllegalArgumentException("Token is missing in the receipt payload");
        }

        if (payload.getType() == null) {
            throw new IllegalArgumentException("Type is missing in the receipt payload");
        }

        if (payload.getEnvironment() != null &&
                !AppAttestReceiptConstant.SANDBOX_ENVIRONMENT.equals(payload.getEnvironment())) {
            throw new IllegalArgumentException("Environment in the receipt payload is invalid, " +
                    payload.getEnvironment());
        }

        if (payload.getCreatedAt() == null) {
            throw new IllegalArgumentException("Creation time is missing in the receipt payload");
        }

        if (payload.getExpiresAt() == null) {
            throw new IllegalArgumentException("Expiration time is missing in the receipt payload");
        }

        if (payload.getType() == ReceiptType.RECEIPT) {
            if (payload.getRiskMetric() == null) {
                throw new IllegalArgumentException("Risk metric is missing in the receipt payload");
            }

            if (payload.getNotBefore() == null) {
                throw new IllegalArgumentException("Not before field is missing in the receipt payload");
            }
        }
    }

    /**
     * Builds the sequence of type tag, fixed version 1 and value octet string that decode reads
     * back by index.
     */
    private ASN1Sequence buildReceiptAttribute(int type, byte[] value) {
        return new DERSequence(
                new ASN1Encodable[]{
                        new ASN1Integer(type),
                        new ASN1Integer(1),
                        new DEROctetString(value)
                }
        );
    }

    /**
     * Instant.toString yields ISO-8601 UTC text, which decodeDateTime reads back with
     * Instant.parse. Text that does not parse throws DateTimeParseException.
     */
    private byte[] encodeDateTime(Instant instant) {
        return instant.toString().getBytes();
    }

    private Instant decodeDateTime(byte[] encoded) {
        return Instant.parse(new String(encoded));
    }
}
