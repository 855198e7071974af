package com.weldano.authentication.fido2.server.support.authenticator.util;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Derives an AAGUID from the format and the features, so the same authenticator model always gets
 * the same AAGUID and differing models get differing ones.
 */
public final class AAGUIDGenerator {

    /**
     * Don't let anyone instantiate this class.
     */
    private AAGUIDGenerator() {
    }

    /**
     * A name-based (version 3) UUID over the format value and the features' text; never throws,
     * even for null arguments.
     */
    public static String generate(AttestationFormatIdentifier formatIdentifier, AuthenticatorFeatures features) {
        // The features part is the Lombok @Value toString, which lists every field. Changing any
        // feature, or even the order of the transports, therefore changes the AAGUID. A null
        // argument just contributes "null".
        String name = formatIdentifier + "|" + features;
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

}
