/*
 * Holds an attestation statement in the packed format: the algorithm identifier, the signature and
 * an optional certificate chain. The constructor stores copies of sig and of every x5c entry, and
 * getSig and getX5c hand out fresh copies again, so the stored bytes stay fixed after
 * construction. Lombok derives equals, hashCode and toString. The private sig and x5c methods
 * supply hex and Base64 text for toString, and the Base64 list also replaces x5c in equality.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement;

import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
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
 * Attestation statement in the packed format.
 */
@Data
public final class PackedAttestationStatement extends AttestationStatement {
    static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.PACKED;

    /**
     * The alg.
     */
    private final COSEAlgorithmIdentifier alg;

    /**
     * The attestation signature.
     */
    @ToString.Exclude
    private final byte[] sig;

    /**
     * The x5c.
     */
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private final List<byte[]> x5c;

    /**
     * The constructor.
     * @param alg    The alg.
     * @param sig    The attestation signature.
     * @param x5c    The x5c.
     */
    public PackedAttestationStatement(COSEAlgorithmIdentifier alg, byte[] sig, List<byte[]> x5c) {
        // alg is stored as given, with no copy and no null check.
        this.alg = alg;

        if (sig != null) {
            this.sig = sig.clone();
        } else {
            this.sig = null;
        }

        // A null chain stays null. Otherwise each entry is cloned into a new list, and a null
        // entry throws NullPointerException.
        if (x5c != null) {
            this.x5c = new ArrayList<>();
            for (final byte[] x5cEntry : x5c) {
                this.x5c.add(x5cEntry.clone());
            }
        } else {
            this.x5c = null;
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
     * Get the attestation signature.
     * @return The attestation signature.
     */
    public byte[] getSig() {
        if (sig == null) {
            return null;
        }

        return this.sig.clone();
    }

    /**
     * Get the x5c.
     * @return    The x5c.
     */
    public List<byte[]> getX5c() {
        if (this.x5c == null) {
            return null;
        }

        // Example: a stored chain of two certificates yields a new two-element unmodifiable list
        // whose arrays are new copies, so writing into one of them leaves this statement
        // unchanged.
        final List<byte[]> x5c = new ArrayList<>();
        for (byte[] x5cEntry : this.x5c) {
            x5c.add(x5cEntry.clone());
        }
        return Collections.unmodifiableList(x5c);
    }

    @ToString.Include
    private String sig() {
        return HexEncoder.encode(this.sig);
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
}
