package com.weldano.authentication.fido2.server.support.authenticator.model;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * What an emulated authenticator can do. attestationTypes is optional: when null the
 * authenticator uses the attestation types it supports, the first of which decides the mode.
 */
@Value
@Builder
public class AuthenticatorFeatures {
    boolean userVerifyingCredential;
    boolean discoverableCredential;
    boolean multiDeviceCredential;
    /**
     * The client infers attachment from this list. A list containing INTERNAL means platform, and
     * an empty list never matches a cross-platform request.
     */
    List<AuthenticatorTransport> transports;
    List<AttestationType> attestationTypes;
}
