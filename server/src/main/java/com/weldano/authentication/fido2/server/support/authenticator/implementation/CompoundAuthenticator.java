/*
 * Builds a compound attestation by running two sub-authenticators and bundling their statements.
 * The constructor creates an AndroidKeyAuthenticator and a SafetyNetAuthenticator that share this
 * instance's AAGUID, key pair generator, features and credential manager. Both the registration
 * path (getAttestation) and the assertion path (getAttestationInAssertion) call
 * generateAttestationStatement, which asks every sub-authenticator for its own attestation over
 * the same client data hash, credential key pair and authenticator data. The two paths differ only
 * in whether the authenticator data is attached to the returned object.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@code CompoundAuthenticator} is a virtual authenticator that generates compound attestation statement.
 * The compound attestation statement contains the attestation statements of its sub-authenticators.
 *
 * @see BaseAuthenticator
 * @see CompoundAttestationStatement
 */
public class CompoundAuthenticator extends BaseAuthenticator<CompoundAttestationStatement>
{
    /**
     * Only basic attestation is advertised, as a fixed one-element list shared by all instances.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Collections.singletonList(AttestationType.BASIC);
    /**
     * Sub-authenticators in insertion order; this order fixes the order of statements inside the
     * compound statement.
     */
    private final List<BaseAuthenticator<? extends AttestationStatement>> authenticators = new ArrayList<>();

    public CompoundAuthenticator(String aaguid,
                                 KeyPairGenerator keyPairGenerator,
                                 AuthenticatorFeatures features,
                                 CredentialManager credentialManager)
    {
        super(AttestationFormatIdentifier.COMPOUND, aaguid, keyPairGenerator, features, credentialManager);

        // Added before the SafetyNet one, so the Android Key statement comes first in the compound
        // list.
        authenticators.add(new AndroidKeyAuthenticator(aaguid, keyPairGenerator, features, credentialManager));
        authenticators.add(new SafetyNetAuthenticator(aaguid, keyPairGenerator, features, credentialManager));
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes()
    {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<CompoundAttestationStatement> getAttestation(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        CompoundAttestationStatement attestationStatement = generateAttestationStatement(clientDataHash, credentialKeyPair, authenticatorData);
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, authenticatorData);
    }

    @Override
    protected AttestationObject<CompoundAttestationStatement> getAttestationInAssertion(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        CompoundAttestationStatement attestationStatement = generateAttestationStatement(clientDataHash, credentialKeyPair, authenticatorData);
        // The assertion variant carries the same compound statement but attaches no authenticator
        // data.
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, null);
    }

    private CompoundAttestationStatement generateAttestationStatement(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        List<AttestationStatement> subAttestationStatements = new ArrayList<>();
        // Each sub-authenticator's registration-path getAttestation is used even when building an
        // assertion attestation; only its statement is kept and the rest of its attestation object
        // is dropped.
        for(BaseAuthenticator<? extends AttestationStatement> authenticator : authenticators)
        {
            AttestationStatement attestationStatement = authenticator.getAttestation(clientDataHash, credentialKeyPair, authenticatorData).getAttestationStatement();
            subAttestationStatements.add(attestationStatement);
        }

        // With the two sub-authenticators added in the constructor, the list always holds two
        // statements.
        return new CompoundAttestationStatement(subAttestationStatements);
    }
}
