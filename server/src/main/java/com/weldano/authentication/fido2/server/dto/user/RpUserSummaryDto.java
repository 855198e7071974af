/*
 * User record extended with the credential ID lists. @Valid makes validation descend into the
 * nested constraints, and equals, hashCode and toString include the parent's fields as well.
 */
package com.weldano.authentication.fido2.server.dto.user;

import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;
import com.weldano.authentication.fido2.server.validator.RpId;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.ZonedDateTime;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Value
public class RpUserSummaryDto extends RpUserDto {

    /**
     * Required, so a summary without credentials fails validation.
     */
    @Valid
    @NotNull
    RpUserCredentialsDto credentials;

    /**
     * The parameter constraints repeat those on the parent fields so they also apply when the
     * constructor itself is validated.
     */
    public RpUserSummaryDto(@NotNull @RpId String rpId,
                            @Base64UrlSafe @NotEmpty String userId,
                            Long successCount,
                            Long failCount,
                            ZonedDateTime registrationDate,
                            ZonedDateTime firstAuthenticated,
                            ZonedDateTime lastAuthenticated,
                            ZonedDateTime lastAuthenticationFailed,
                            @Valid @NotNull RpUserCredentialsDto credentials) {
        // Arguments go in RpUserDto's field declaration order because the generated parent
        // constructor is positional; swapping two timestamps or the two counters would still
        // compile.
        super(rpId, userId, successCount, failCount, registrationDate,
                firstAuthenticated, lastAuthenticated, lastAuthenticationFailed);
        this.credentials = credentials;
    }
}
