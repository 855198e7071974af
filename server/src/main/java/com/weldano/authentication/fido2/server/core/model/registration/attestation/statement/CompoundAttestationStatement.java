package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * The COMPOUND Statement Format holds a list of attestation statements instead of a single statement.
 */
@Data
public final class CompoundAttestationStatement extends AttestationStatement {
    /**
     * Shared by every instance; getFormatIdentifier returns this field, so the format is not
     * stored per statement.
     */
    static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.COMPOUND;

    /**
     * Held as given, with no copy, so changes the caller makes to the list show up here.
     */
    private final List<AttestationStatement> attestationStatements;

    /**
     * {@inheritDoc}
     * @return    The format identifier.
     */
    @Override
    public AttestationFormatIdentifier getFormatIdentifier() {
        return FORMAT_IDENTIFIER;
    }

    /**
     * Get the attestation formats.
     * @return    A list of the attestation formats.
     */
    public List<AttestationFormatIdentifier> getAttestationFormats() {
        // Order and duplicates are kept, one identifier per contained statement, and an empty list
        // gives an empty result. A null list or a null element throws NullPointerException.
        return this.attestationStatements.stream()
                .map(AttestationStatement::getFormatIdentifier)
                .collect(Collectors.toList());
    }
}
