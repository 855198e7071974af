/*
 * Copies an assertion response between DTO and model by reading clientDataJSON, authenticatorData,
 * signature and userHandle and passing them to the other side's constructor. The strings are
 * passed unchanged, so nothing is decoded here.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.authentication;

import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.dto.authentication.AssertionResponseDto;

public class AssertionResponseMapperImpl implements AssertionResponseMapper {

    @Override
    public AuthenticatorAssertionResponse fromDto(AssertionResponseDto dto) {
        // Null in gives null out, which lets the credential mapper pass a missing response
        // straight through.
        if ( dto == null ) {
            return null;
        }

        String clientDataJSON = null;
        String authenticatorData = null;
        String signature = null;
        String userHandle = null;

        clientDataJSON = dto.getClientDataJSON();
        authenticatorData = dto.getAuthenticatorData();
        signature = dto.getSignature();
        userHandle = dto.getUserHandle();

        // The constructor argument order must be clientDataJSON, authenticatorData, signature,
        // userHandle. All four are strings, so a swap would still compile and would silently mix
        // the values.
        AuthenticatorAssertionResponse authenticatorAssertionResponse = new AuthenticatorAssertionResponse( clientDataJSON, authenticatorData, signature, userHandle );

        return authenticatorAssertionResponse;
    }

    @Override
    public AssertionResponseDto toDto(AuthenticatorAssertionResponse model) {
        if ( model == null ) {
            return null;
        }

        String clientDataJSON = null;
        String authenticatorData = null;
        String signature = null;
        String userHandle = null;

        clientDataJSON = model.getClientDataJSON();
        authenticatorData = model.getAuthenticatorData();
        signature = model.getSignature();
        userHandle = model.getUserHandle();

        AssertionResponseDto assertionResponseDto = new AssertionResponseDto( clientDataJSON, authenticatorData, signature, userHandle );

        return assertionResponseDto;
    }
}
