/*
 * Produces credentials whose attestation is the none format: registration returns an empty
 * NoneAttestationStatement together with the authenticator data, assertions carry no attestation
 * object, and no metadata is reported. Key generation, credential storage and the rest of the
 * protocol stay with BaseAuthenticator, which receives a fixed AAGUID and the NONE format
 * identifier.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.NoneAttestationStatement;
import com.weldano.authentication.fido2.server.core.util.UUIDUtil;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * {@code NoneAuthenticator} is a virtual authenticator that generates none attestation statement.
 *
 * @see BaseAuthenticator
 * @see NoneAttestationStatement
 */
public class NoneAuthenticator extends BaseAuthenticator<NoneAttestationStatement>
{
    /**
     * Computed once from a freshly allocated byte array of AAGUID_BYTE_LENGTH, so every instance
     * shares the same AAGUID and the constructor takes none from callers.
     */
    private static final String AAGUID = UUIDUtil.convertBytesToUUIDString(new byte[AttestedCredentialDataConverter.AAGUID_BYTE_LENGTH]);

    /**
     * Only none attestation is advertised.
     */
    private static final List<AttestationType> SUPPORTED_ATTESTATION_TYPES = Collections.singletonList(AttestationType.NONE);

    public NoneAuthenticator(KeyPairGenerator keyPairGenerator, AuthenticatorFeatures features, CredentialManager credentialManager)
    {
        super(AttestationFormatIdentifier.NONE, AAGUID, keyPairGenerator, features, credentialManager);
    }

    @Override
    public List<AttestationType> getSupportedAttestationTypes()
    {
        return SUPPORTED_ATTESTATION_TYPES;
    }

    @Override
    public AttestationObject<NoneAttestationStatement> getAttestation(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        // The statement is built with no arguments, so clientDataHash and credentialKeyPair play
        // no part in it.
        NoneAttestationStatement attestationStatement = new NoneAttestationStatement();
        return new AttestationObject<>(getAttestationFormatIdentifier(), attestationStatement, authenticatorData);
    }

    @Override
    protected AttestationObject<NoneAttestationStatement> getAttestationInAssertion(byte[] clientDataHash, KeyPair credentialKeyPair, AuthenticatorData authenticatorData)
    {
        // Returns null instead of an attestation object, so the assertion path gets no attestation
        // from this authenticator.
        return null;
    }

    @Override
    public Map<String, String> getMetadata()
    {
        // An immutable empty map; callers cannot add entries to it.
        return Collections.emptyMap();
    }
}
