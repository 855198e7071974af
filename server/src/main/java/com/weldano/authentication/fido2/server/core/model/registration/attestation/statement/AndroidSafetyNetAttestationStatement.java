/*
 * Holds an android-safetynet attestation statement: a version string and the raw response bytes.
 * The response is cloned when stored and when returned, so outside code cannot change it.
 */
package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement;

import com.weldano.authentication.fido2.server.core.model.HexEncoder;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class AndroidSafetyNetAttestationStatement extends AttestationStatement {
	static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.ANDROID_SAFETYNET;

	@Getter
	private final String ver;
	@ToString.Exclude
	private final byte[] response;

	public AndroidSafetyNetAttestationStatement(
			String ver,
			byte[] response) {
		this.ver = ver;

		// A null response is kept as null rather than replaced by an empty array.
		if (response != null) {
			this.response = response.clone();
		} else {
			this.response = null;
		}
	}

	@Override
	public AttestationFormatIdentifier getFormatIdentifier() {
		return FORMAT_IDENTIFIER;
	}

	public byte[] getResponse() {
		if (response == null) {
			return null;
		}

		return response.clone();
	}

	/**
	 * Supplies the hex form of the response to toString, which excludes the raw array field.
	 */
	@ToString.Include(name = "response")
	private String response() {
		return HexEncoder.encode(response);
	}
}
