/*
 * Holds an apple-appattest statement: a certificate chain and a receipt. Both are copied on
 * construction and in the getters, so the object keeps its own bytes. toString prints the chain as
 * Base64 and the receipt as hex.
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

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class AppleAppAttestationStatement extends AttestationStatement {
	static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.APPLE_APP_ATTEST;

	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	private final List<byte[]> x5c;
	@ToString.Exclude
	private final byte[] receipt;

	public AppleAppAttestationStatement(
			List<byte[]> x5c,
			byte[] receipt
	) {
		// A null chain stays null. Otherwise each entry is cloned, and a null entry throws
		// NullPointerException.
		if (x5c != null) {
        		this.x5c = new ArrayList<>();
        		for (byte[] x5cEntry : x5c) {
            			this.x5c.add(x5cEntry.clone());
        		}				
		} else {
			this.x5c = null;
		}
		// A null receipt is kept as null; any other array is cloned so the caller's copy stays
		// separate.
		if (receipt != null) {
			this.receipt = receipt.clone();
		} else {
			this.receipt = null;
		}
	}

	@Override
	public AttestationFormatIdentifier getFormatIdentifier() {
		return FORMAT_IDENTIFIER;
	}

	public List<byte[]> getX5c() {
		if (x5c == null) {
			return null;
		}

		// Returns cloned arrays in an unmodifiable list, so neither the list nor its bytes reach
		// the stored chain.
		List<byte[]> x5c = new ArrayList<>();
    		for (byte[] x5cEntry : this.x5c) {
        		x5c.add(x5cEntry.clone());
    		}
    		return Collections.unmodifiableList(x5c);
	}

	public byte[] getReceipt() {
		if (receipt == null) {
			return null;
		}

		return receipt.clone();
	}

	/**
	 * Equality rests on these Base64 chain strings plus the receipt field, which Lombok compares
	 * by array content. Comparing the raw list would compare arrays by identity.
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

	@ToString.Include(name = "receipt")
	private String receipt() {
		return HexEncoder.encode(receipt);
	}
}
