package com.weldano.authentication.fido2.server.support.appattest;

import com.weldano.authentication.fido2.server.support.appattest.model.AppAttestAssertionResult;
import com.weldano.authentication.fido2.server.support.appattest.model.AppAttestAttestationResult;

/**
 * Contract for creating keys, attesting them and signing assertions for one calling app. A key ID
 * returned by generateKey() is the handle for the other two calls. BaseDCAppAttestService reports
 * failures as DCAppAttestServiceException carrying a DCError.
 */
public interface DCAppAttestService {

    /**
     * Creates a new key pair for the calling app and stores it so that it can later be attested and used for assertions.
     *
     * @return The key ID identifying the created key.
     */
    String generateKey();


    /**
     * @param keyId The key ID returned from generateKey().
     *
     * @param clientDataHash The unique one-time challenge data hash use to validate this call.
     *                       Generally, this data should come from your validation server.
     *                       It must be at least 16 bytes in size.
     * @return  The attestation statement authenticating the identity of the client app to your validation server.
     */
    AppAttestAttestationResult attestKey(String keyId, byte[] clientDataHash);


    /**
     * @param keyId The key ID returned from generateKey().
     *
     * @param clientDataHash The unique one-time challenge data hash use to validate this call.
     *                       Generally, this data should come from your validation server.
     *                       It must be at least 16 bytes in size.
     * @return The assertion data signed by the Secure Enclave, which the server can verify to determine whether to trust the client
     */
    AppAttestAssertionResult generateAssertion(String keyId, byte[] clientDataHash);

}
