/*
 * Routes WebAuthn operations to one of two built-in sub-authenticators and answers everything else
 * from shared state. Registration goes through makeRawCredential, which picks the
 * sub-authenticator whose attestation format appears earliest in the caller's preference list.
 * Assertions always go to the first sub-authenticator. Both sub-authenticators are built with the
 * same CredentialManager held here, and containsCredential, hasAnyCredentials, the backup methods
 * and reset all read or change that manager. Capability answers come from the
 * AuthenticatorFeatures passed in, except the three attestation-support flags, which are fixed.
 */
package com.weldano.authentication.fido2.server.support.authenticator.implementation;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.support.authenticator.BackupManager;
import com.weldano.authentication.fido2.server.support.authenticator.BaseAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.WebAuthnAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.credential.CredentialManager;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorError;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AssertionResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationInternalResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AuthenticatorFeatures;
import com.weldano.authentication.fido2.server.support.authenticator.model.PublicKeyCredentialSource;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ConditionalAuthenticator<T extends AttestationStatement> implements WebAuthnAuthenticator<T>, BackupManager
{
    /**
     * Sub-authenticators in priority order: index 0 (SafetyNet) serves assertions and is the
     * fallback when no requested format matches, so insertion order in the constructor matters.
     */
    private final List<BaseAuthenticator<? extends AttestationStatement>> authenticators = new ArrayList<>();
    private final AuthenticatorFeatures features;
    private final CredentialManager credentialManager;

    public ConditionalAuthenticator(KeyPairGenerator keyPairGenerator,
                                    AuthenticatorFeatures features,
                                    CredentialManager credentialManager)
    {
        // Both sub-authenticators get a null AAGUID and the same generator, features and
        // credential manager as this instance.
        authenticators.add(new SafetyNetAuthenticator(null, keyPairGenerator, features, credentialManager));
        authenticators.add(new AndroidKeyAuthenticator(null, keyPairGenerator, features, credentialManager));

        this.features = features;
        this.credentialManager = credentialManager;
    }

    @Override
    public void backupCredential(String credentialId)
    {
        // Backup operations are allowed only when the features mark credentials as multi-device;
        // otherwise an INTERNAL_ERROR AuthenticatorException is raised before any credential is
        // touched.
        if(!features.isMultiDeviceCredential())
        {
            throw new AuthenticatorException(AuthenticatorError.INTERNAL_ERROR, "This authenticator does not support backup feature");
        }

        PublicKeyCredentialSource credentialSource = credentialManager.findByCredentialId(credentialId);
        // A credential that is not backup-eligible is left unchanged without error, so the call
        // does nothing for it.
        if(credentialSource.isBackupEligible())
        {
            credentialSource.setBackedUp(true);
        }
    }

    @Override
    public void disableBackupService()
    {
        if(!features.isMultiDeviceCredential())
        {
            throw new AuthenticatorException(AuthenticatorError.INTERNAL_ERROR, "This authenticator does not support backup feature");
        }

        // Clears the backed-up flag on every stored credential, whatever its eligibility or
        // relying party.
        for(PublicKeyCredentialSource publicKeyCredentialSource : credentialManager.findAll())
        {
            publicKeyCredentialSource.setBackedUp(false);
        }
    }

    @Override
    public AttestationInternalResult<T> makeCredential(byte[] clientDataHash, RelyingParty relyingParty, User user, List<PublicKeyCredentialDescriptor> excludeCredentialDescriptorList, byte[] salts)
    {
        throw new UnsupportedOperationException("This method is not yet implemented");
    }

    @Override
    public AttestationResult makeRawCredential(byte[] clientDataHash, RelyingParty relyingParty, User user,
                                               List<PublicKeyCredentialDescriptor> excludeCredentialDescriptorList, List<AttestationFormatIdentifier> attestationFormats, byte[] salts)
    {
        // The chosen sub-authenticator also receives the full format list and the other arguments
        // unchanged, and produces the whole result.
        BaseAuthenticator<? extends AttestationStatement> selectedAuthenticator = getMatchedAuthenticator(attestationFormats);

        return selectedAuthenticator.makeRawCredential(clientDataHash, relyingParty, user, excludeCredentialDescriptorList, attestationFormats, salts);
    }

    @Override
    public AssertionResult getAssertion(byte[] clientDataHash, String rpId, List<PublicKeyCredentialDescriptor> allowCredentialDescriptorList, boolean attestationPreferred, byte[] salts)
    {
        // Assertions ignore any format preference and always use the first sub-authenticator, the
        // SafetyNetAuthenticator.
        BaseAuthenticator<? extends AttestationStatement> selectedAuthenticator = authenticators.get(0);

        return selectedAuthenticator.getAssertion(clientDataHash, rpId, allowCredentialDescriptorList,
                attestationPreferred, salts);
    }

    @Override
    public void reset()
    {
        // Delegates to the shared credential manager, which both sub-authenticators also use.
        credentialManager.reset();
    }

    @Override
    public boolean isCapableOfUserVerification()
    {
        return features.isUserVerifyingCredential();
    }

    @Override
    public boolean isCapableOfClientSideCredentialStorage()
    {
        return features.isDiscoverableCredential();
    }

    @Override
    public boolean isNoneAttestationSupported()
    {
        return false;
    }

    @Override
    public boolean isDirectOrIndirectAttestationSupported()
    {
        return true;
    }

    @Override
    public boolean isEnterpriseAttestationSupported()
    {
        return false;
    }

    @Override
    public boolean containsCredential(String credentialId)
    {
        return credentialManager.existsByCredentialId(credentialId);
    }

    @Override
    public boolean hasAnyCredentials(String rpId)
    {
        return credentialManager.existsByRpId(rpId);
    }

    @Override
    public List<AuthenticatorTransport> getTransport()
    {
        // A fresh list, so callers changing the returned list do not alter the list held by the
        // features.
        return new ArrayList<>(features.getTransports());
    }

    @Override
    public Map<String, String> getMetadata()
    {
        // Merges both sub-authenticators' metadata into one map; Collectors.toMap throws
        // IllegalStateException if two of them report the same key, so their key sets must not
        // overlap.
        return authenticators.stream()
                .flatMap(e -> e.getMetadata().entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Override
    public void setAaguid(String aaguid)
    {
        throw new UnsupportedOperationException("This method is not yet implemented");
    }

    private BaseAuthenticator<? extends AttestationStatement> getMatchedAuthenticator(List<AttestationFormatIdentifier> attestationFormats)
    {
        // The outer loop walks the caller's preferences in order and the inner loop the
        // sub-authenticators, so the caller's ranking wins over list order: for preferences [F1,
        // F2] where only F2 equals the second sub-authenticator's format, the second one is
        // chosen.
        BaseAuthenticator<? extends AttestationStatement> selectedAuthenticator = null;

        // find the first matched format
        for(AttestationFormatIdentifier preference : attestationFormats)
        {
            for(BaseAuthenticator<? extends AttestationStatement> authenticator : authenticators)
            {
                if(preference == authenticator.getAttestationFormatIdentifier())
                {
                    selectedAuthenticator = authenticator;
                    break;
                }
            }

            // Stops at the first preference that matched; later preferences are not consulted.
            if(selectedAuthenticator != null)
            {
                break;
            }
        }

        // An empty preference list, or one naming no format that either sub-authenticator reports,
        // ends here and selects the SafetyNetAuthenticator at index 0.
        if(selectedAuthenticator == null)
        {
            // default authenticator format
            selectedAuthenticator = authenticators.get(0);
        }

        return selectedAuthenticator;
    }
}
