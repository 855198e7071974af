package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

import lombok.Data;

/**
 * This Statement Format is used in case no attestation information is available.
 */
@Data
public final class NoneAttestationStatement extends AttestationStatement {
    /**
     * This format carries no attestation data, so the format identifier is all it reports.
     */
    static AttestationFormatIdentifier FORMAT_IDENTIFIER = AttestationFormatIdentifier.NONE;

    /**
     * {@inheritDoc}
     * @return    The format identifier.
     */
    @Override
    public AttestationFormatIdentifier getFormatIdentifier() {
        return FORMAT_IDENTIFIER;
    }
}
