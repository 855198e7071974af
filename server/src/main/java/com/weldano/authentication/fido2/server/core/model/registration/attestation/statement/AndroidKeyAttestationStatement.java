/*
 * Holds the fields of an android-key attestation statement: the algorithm, the signature bytes and
 * the certificate chain. Byte arrays are copied on the way in and on the way out, so neither the
 * caller's arrays nor returned arrays can change the stored state. toString shows the signature as
 * hex and the chain as Base64 text, and equality compares the chain through those Base64 strings.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class AndroidKeyAttestationStatement extends AttestationStatement {
	static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.ANDROID_KEY_ATTESTATION;

	@Getter
	private final COSEAlgorithmIdentifier alg;
	@ToString.Exclude
	private final byte[] sig;
	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	private final List<byte[]> x5c;

	public AndroidKeyAttestationStatement(
			COSEAlgorithmIdentifier alg,
			byte[] sig,
			List<byte[]> x5c) {
		this.alg = alg;

		if (sig == null) {
			this.sig = null;
		} else {
			this.sig = sig.clone();
		}

		// A null chain stays null. Otherwise each entry is cloned into a new list, so a null entry
		// throws NullPointerException here.
		if (x5c == null) { 
			this.x5c = null;
		} else {
			this.x5c = new ArrayList<>();
			for (byte[] x5cEntry : x5c) {
				this.x5c.add(x5cEntry.clone());
			}
		}
	}

	@Override
	public AttestationFormatIdentifier getFormatIdentifier() {
		return FORMAT_IDENTIFIER;
	}

	public byte[] getSig() {
		if (sig == null) {
			return null;
		}

		return sig.clone();
	}

	public List<byte[]> getX5c() {
		if (x5c == null) {
			return null;
		}

		// Copies each array into a new unmodifiable list, so callers can neither reorder the chain
		// nor change its bytes.
		List<byte[]> x5c = new ArrayList<>();
    		for (byte[] x5cEntry : this.x5c) {
        		x5c.add(x5cEntry.clone());
    		}
    		return Collections.unmodifiableList(x5c);
	}

	@ToString.Include(name = "sig")
	private String sig() {
		return HexEncoder.encode(sig);
	}

	/**
	 * Equality uses these Base64 strings instead of the raw list, because List equality compares
	 * byte arrays by identity. Two chains holding the same bytes in separate arrays therefore
	 * still compare equal.
	 */
	@ToString.Include(name = "x5c")
	@EqualsAndHashCode.Include
	private List<String> x5c() {
		if (x5c == null) {
			return null;
		}

		return x5c.stream()
				.map(Base64Encoder::encode)
				.collect(Collectors.toList());
	}
}
