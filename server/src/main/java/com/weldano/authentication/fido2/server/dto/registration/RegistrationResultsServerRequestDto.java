/*
 * Immutable request holding a client's registration response, whose nested credential is validated
 * in turn through @Valid.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.validator.WebOrigin;

import jakarta.validation.Valid;
import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.Value;

@Value
public class RegistrationResultsServerRequestDto {
    @NotEmpty String transactionId;
    Boolean crossOrigin;
    @WebOrigin String topOrigin;
    @NotNull @Valid PublicKeyCredentialDto<AttestationResponseDto> publicKeyCredential;

    /**
     * A set topOrigin with crossOrigin null or false fails with this message; a null topOrigin
     * always passes.
     */
    @AssertTrue(message = "Field `crossOrigin` should be true if `topOrigin` is present")
    private boolean isValidCrossOrigin() {
        if (topOrigin != null) {
            return crossOrigin != null && crossOrigin;
        } else {
            return true;
        }
    }
}
