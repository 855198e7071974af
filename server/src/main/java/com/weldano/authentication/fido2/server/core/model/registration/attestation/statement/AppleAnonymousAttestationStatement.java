/*
 * Holds the certificate chain of an Apple anonymous attestation statement. Every entry is copied
 * on construction and on each getX5c call, so callers cannot change the stored bytes.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement;

import com.weldano.authentication.fido2.server.core.model.Base64Encoder;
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
public final class AppleAnonymousAttestationStatement extends AttestationStatement {
	static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.APPLE;

	@ToString.Exclude
	@EqualsAndHashCode.Exclude
	private final List<byte[]> x5c;

	public AppleAnonymousAttestationStatement(List<byte[]> x5c) {
		// A null list stays null. A null entry inside the list throws NullPointerException when it
		// is cloned.
		if (x5c != null) {
      		this.x5c = new ArrayList<>();
      		for (byte[] x5cEntry : x5c) {
          		this.x5c.add(x5cEntry.clone());
      		}			
		} else {
			this.x5c = null;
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

		// Builds a fresh list of cloned arrays and wraps it as unmodifiable, so each call returns
		// an independent copy.
		List<byte[]> x5c = new ArrayList<>();
    		for (byte[] x5cEntry : this.x5c) {
        		x5c.add(x5cEntry.clone());
    		}
    		return Collections.unmodifiableList(x5c);
	}

	/**
	 * Base64 strings stand in for the chain in toString, equals and hashCode, since list equality
	 * on byte arrays checks identity rather than content. A null chain yields null here, so two
	 * statements with null chains compare equal.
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
