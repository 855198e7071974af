/*
 * Registration attestation response that extends the shared authenticator response, passing
 * clientDataJSON up and adding the attestation object and transports.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.AuthenticatorResponseDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Including superclass state makes clientDataJSON part of equality and printed output.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public final class AttestationResponseDto extends AuthenticatorResponseDto {

    @Base64UrlSafe
    @NotEmpty
    private final String attestationObject;

    @UniqueElements
    private final List<AuthenticatorTransportDto> transports;

    /**
     * Written by hand because the superclass takes clientDataJSON in its constructor; transports
     * is stored as given.
     */
    public AttestationResponseDto(@Base64UrlSafe @NotEmpty String clientDataJSON,
                                  @Base64UrlSafe @NotEmpty String attestationObject,
                                  List<AuthenticatorTransportDto> transports) {

        super(clientDataJSON);

        this.attestationObject = attestationObject;
        this.transports = transports;

    }

}
