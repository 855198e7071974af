/*
 * Wire form of a credential reference: its type, id text and transports.
 */
package com.weldano.authentication.fido2.server.dto.common;

import java.util.List;

import lombok.Value;

@Value
public class PublicKeyCredentialDescriptorDto {
    PublicKeyCredentialTypeDto type;
    String id;
    List<AuthenticatorTransportDto> transports;
}
