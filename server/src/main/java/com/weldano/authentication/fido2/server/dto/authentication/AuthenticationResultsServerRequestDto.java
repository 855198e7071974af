/*
 * Request that reports an assertion for a transaction. It carries the transaction id, the
 * cross-origin flag, the top origin and a credential whose AssertionResponseDto is validated
 * through @Valid.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.validator.WebOrigin;

import jakarta.validation.Valid;
import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AuthenticationResultsServerRequestDto {
    @NotNull
    private final String transactionId;

    /**
     * Boxed so an absent flag stays null, which isValidCrossOrigin treats the same as false.
     */
    private final Boolean crossOrigin;

    @WebOrigin
    private final String topOrigin;

    @NotNull
    @Valid
    private final PublicKeyCredentialDto<AssertionResponseDto> publicKeyCredential;

    /**
     * Fails only when topOrigin is present and crossOrigin is null or false. For example,
     * topOrigin set with crossOrigin true passes, and a null topOrigin passes whatever crossOrigin
     * holds.
     */
    @AssertTrue(message = "Field `crossOrigin` should be true if `topOrigin` is present")
    private boolean isValidCrossOrigin() {
        if (topOrigin != null) {
            return (crossOrigin != null) ? crossOrigin : false;
        }

        return true;
    }
}
