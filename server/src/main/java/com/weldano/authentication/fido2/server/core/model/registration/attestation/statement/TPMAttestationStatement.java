/*
 * Holds an attestation statement in the TPM format: the version string, the algorithm identifier,
 * an optional certificate chain and three byte blobs for the signature, certInfo and pubArea.
 * Every byte array is copied once when it enters through the constructor and again each time a
 * getter returns it, so the object stays unchanged after construction. Lombok builds equals,
 * hashCode and toString from the fields. The private helper methods at the end print the arrays as
 * hex or Base64 text, and the Base64 form of x5c also takes the field's place in equality.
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
 * Attestation statement in the TPM format.
 */
@Data
public final class TPMAttestationStatement extends AttestationStatement {
    static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.TPM;

    /**
     * The TPM version.
     */
    private final String ver;

    /**
     * The alg.
     */
    private final COSEAlgorithmIdentifier alg;

    /**
     * The x5c.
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
     * The certInfo.
     */
    @ToString.Exclude
    private final byte[] certInfo;

    /**
     * The pubArea.
     */
    @ToString.Exclude
    private final byte[] pubArea;

    /**
     * Only ver and alg are stored by reference. Each array argument may be null and is then kept
     * as null, while non-null arrays are cloned.
     */
    public TPMAttestationStatement(String ver, COSEAlgorithmIdentifier alg, List<byte[]> x5c, byte[] sig, byte[] certInfo, byte[] pubArea) {
        this.ver = ver;
        this.alg = alg;

        // Each chain entry is cloned into a new list, and a null entry throws
        // NullPointerException.
        if (x5c != null) {
            this.x5c = new ArrayList<>();
            for (final byte[] x5cEntry : x5c) {
                this.x5c.add(x5cEntry.clone());
            }
        } else {
            this.x5c = null;
        }

        if (sig != null) {
            this.sig = sig.clone();
        } else {
            this.sig = null;
        }

        if (certInfo != null) {
            this.certInfo = certInfo.clone();
        } else {
            this.certInfo = null;
        }

        if (pubArea != null) {
            this.pubArea = pubArea.clone();
        } else {
            this.pubArea = null;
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
     * @return     The x5c.
     */
    public List<byte[]> getX5c() {
        if (this.x5c == null) {
            return null;
        }

        // A new unmodifiable list of cloned entries is built on each call, so changing the result,
        // or an array in it, never reaches the stored chain.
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

    /**
     * Get the certInfo.
     * @return    The certInfo.
     */
    public byte[] getCertInfo() {
        if (this.certInfo == null) {
            return null;
        }

        return this.certInfo.clone();
    }

    /**
     * Get the pubArea.
     * @return    The pubArea.
     */
    public byte[] getPubArea() {
        if (this.pubArea == null) {
            return null;
        }

        return this.pubArea.clone();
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

    /**
     * certInfo and pubArea keep their raw bytes out of the generated toString and appear there as
     * hex text instead.
     */
    @ToString.Include
    private String certInfo() {
        return HexEncoder.encode(this.certInfo);
    }

    @ToString.Include
    private String pubArea() {
        return HexEncoder.encode(this.pubArea);
    }
}
