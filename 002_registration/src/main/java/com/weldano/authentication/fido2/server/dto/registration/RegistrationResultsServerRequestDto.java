package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.validator.WebOrigin;

import javax.validation.Valid;
import javax.validation.constraints.AssertTrue;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class RegistrationResultsServerRequestDto {

    @NotEmpty
    private final String transactionId;

    private final Boolean crossOrigin;

    @WebOrigin
    private final String topOrigin;

    @NotNull
    @Valid
    private final PublicKeyCredentialDto<AttestationResponseDto> publicKeyCredential;

    /**
     * Bean Validation finds this through its "is" getter name and fails the request when it
     * returns false.
     */
    @AssertTrue(message = "Field `crossOrigin` should be true if `topOrigin` is present")
    private boolean isValidCrossOrigin() {

        // With no topOrigin the crossOrigin value is not checked.
        if (this.topOrigin != null) {
            // A null crossOrigin counts as false, so a topOrigin with crossOrigin null or false is
            // rejected.
            return this.crossOrigin != null ? this.crossOrigin : false;
        }

        return true;

    }

}
