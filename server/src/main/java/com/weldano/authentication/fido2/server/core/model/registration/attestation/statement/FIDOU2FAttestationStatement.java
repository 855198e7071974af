/*
 * Holds the certificate chain and signature of a FIDO U2F attestation as a value that cannot be
 * changed from outside. The constructor and both getters copy every byte array, so neither the
 * caller's arrays nor the stored ones can be altered through this object. Lombok builds equals,
 * hashCode and toString from the fields. The private x5c and sig methods replace the raw arrays in
 * the printed output with Base64 and hex text, and the Base64 list also stands in for x5c in
 * equality.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement;

import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The FIDO U2F Attestation Statement Format is used with FIDO U2F authenticators.
 */
@Data
public final class FIDOU2FAttestationStatement extends AttestationStatement {

    static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.FIDO_U2F;

    /**
     * The x5c entries.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private final List<byte[]> x5c;
    /**
     * The attestation signature.
     */
    @ToString.Exclude
    private final byte[] sig;

    /**
     * The constructor.
     * @param x5c    The x5c entries.
     * @param sig    The attestation signature.
     */
    public FIDOU2FAttestationStatement(List<byte[]> x5c, byte[] sig) {
        // Null is kept as null. Each entry of a non-null list is cloned into a new list, so a null
        // entry throws NullPointerException.
        if (x5c == null) {
            this.x5c = null;
        } else {
            this.x5c = new ArrayList<>();
            for (byte[] x5cEntry : x5c) {
                this.x5c.add(x5cEntry.clone());
            }
        }

        if (sig == null) {
            this.sig = null;
        } else {
            this.sig = sig.clone();
        }
    }

    /**
     * {@inheritDoc}
     * @return    The format identifier.
     */
    @Override
    public AttestationFormatIdentifier getFormatIdentifier() {
        return FORMAT_IDENTIFIER;
    }

    /**
     * Get the x5c.
     * @return     The x5c entries.
     */
    public List<byte[]> getX5c() {
        // Returns a fresh unmodifiable list of cloned entries on each call, so callers can neither
        // add entries nor change the stored bytes.
        if (this.x5c == null) {
            return null;
        }

        final List<byte[]> x5c = new ArrayList<>();
        for (final byte[] x5cEntry : this.x5c) {
            x5c.add(x5cEntry.clone());
        }
        return Collections.unmodifiableList(x5c);
    }

    /**
     * Get the attestation signature.
     * @return     The attestation signature.
     */
    public byte[] getSig() {
        if (this.sig == null) {
            return null;
        }

        return this.sig.clone();
    }

    @ToString.Include
    @EqualsAndHashCode.Include
    private List<String> x5c() {
        if (this.x5c == null) {
            return null;
        }
        return this.x5c.stream()
                .map(Base64Encoder::encode)
                .collect(Collectors.toList());
    }

    @ToString.Include
    private String sig() {
        return HexEncoder.encode(this.sig);
    }

}
