/*
 * Declares the authenticator operations a client drives: registration in typed and raw forms,
 * assertion, credential lookups, reset and capability queries. BaseAuthenticator implements all of
 * them.
 */
package com.weldano.authentication.fido2.server.support.authenticator;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.support.authenticator.model.AssertionResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationInternalResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationResult;

import java.util.List;
import java.util.Map;

/**
 * Contract of an emulated authenticator: the CTAP2 authenticatorMakeCredential and
 * authenticatorGetAssertion operations plus the capabilities a client filters on. Failures are
 * reported as AuthenticatorException carrying an AuthenticatorError.
 */
public interface WebAuthnAuthenticator<T extends AttestationStatement> {

    /**
     * Returns the typed attestation object and extension outputs without encoding;
     * BaseAuthenticator throws CREDENTIAL_EXCLUDED when an excluded ID is held for the RP.
     */
    AttestationInternalResult<T> makeCredential(byte[] clientDataHash, RelyingParty relyingParty, User user,
                                                List<PublicKeyCredentialDescriptor> excludeCredentialDescriptorList,
                                                byte[] salts);

    /**
     * Also returns the CBOR-encoded attestation object alongside the parsed one.
     */
    AttestationResult makeRawCredential(byte[] clientDataHash, RelyingParty relyingParty, User user,
                                        List<PublicKeyCredentialDescriptor> excludeCredentialDescriptorList,
                                        List<AttestationFormatIdentifier> attestationFormats, byte[] salts);

    /**
     * attestationPreferred requests attested credential data and an attestation object with the
     * assertion; NO_CREDENTIALS is thrown when nothing matches.
     */
    AssertionResult getAssertion(byte[] clientDataHash, String rpId,
                                 List<PublicKeyCredentialDescriptor> allowCredentialDescriptorList,
                                 boolean attestationPreferred, byte[] salts);

    /**
     * Removes all held credentials.
     */
    void reset();

    boolean isCapableOfUserVerification();

    boolean isCapableOfClientSideCredentialStorage();

    boolean isNoneAttestationSupported();

    boolean isDirectOrIndirectAttestationSupported();

    boolean isEnterpriseAttestationSupported();

    boolean containsCredential(String credentialId);

    boolean hasAnyCredentials(String rpId);

    List<AuthenticatorTransport> getTransport();

    Map<String, String> getMetadata();

    /**
     * In BaseAuthenticator, a null value selects the zero AAGUID.
     */
    void setAaguid(String aaguid);

}
