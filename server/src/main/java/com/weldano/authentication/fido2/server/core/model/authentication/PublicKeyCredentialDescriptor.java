/*
 * Immutable value naming one credential by type and id, together with the transports it can be
 * reached over. Lombok @Value supplies final fields, getters and value equality.
 */
package com.weldano.authentication.fido2.server.core.model.authentication;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;

import java.util.List;

import lombok.Value;

@Value
public class PublicKeyCredentialDescriptor {
    PublicKeyCredentialType type;
    String id;
    List<AuthenticatorTransport> transports;
}
