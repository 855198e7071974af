/*
 * Holds the assertion part of a credential response. It carries the client data JSON, which the
 * superclass keeps, along with the authenticator data, the signature and an optional user handle,
 * each marked @Base64UrlSafe.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.weldano.authentication.fido2.server.dto.common.AuthenticatorResponseDto;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;

import jakarta.validation.constraints.NotEmpty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@Getter
@ToString(callSuper = true)
public final class AssertionResponseDto extends AuthenticatorResponseDto {
    @Base64UrlSafe
    @NotEmpty
    private final String authenticatorData;

    @Base64UrlSafe
    @NotEmpty
    private final String signature;

    @Base64UrlSafe
    private final String userHandle;

    /**
     * The same constraints sit on both the parameters and the fields. They are checked whether the
     * constructor is validated as an executable or the built object is validated.
     */
    public AssertionResponseDto(
            @Base64UrlSafe @NotEmpty String clientDataJSON,
            @Base64UrlSafe @NotEmpty String authenticatorData,
            @Base64UrlSafe @NotEmpty String signature,
            @Base64UrlSafe String userHandle) {
        super(clientDataJSON);
        this.authenticatorData = authenticatorData;
        this.signature = signature;
        this.userHandle = userHandle;
    }
}
