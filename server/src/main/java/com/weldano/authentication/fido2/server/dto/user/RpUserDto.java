/*
 * Per-relying-party user record with success and failure counters and four timestamps. It is left
 * non-final so a subclass can add fields and pass these eight through the generated all-args
 * constructor.
 */
package com.weldano.authentication.fido2.server.dto.user;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;
import com.weldano.authentication.fido2.server.validator.RpId;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.ZonedDateTime;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class RpUserDto {

    @NotNull
    @RpId
    String rpId;

    @Base64UrlSafe
    @NotEmpty
    String userId;

    /**
     * The counters are boxed and carry no constraint, so null is accepted.
     */
    Long successCount;

    Long failCount;

    /**
     * Timestamps are serialized as text with milliseconds and a numeric offset, such as
     * 2020-01-02T03:04:05.678+0000 for UTC.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    ZonedDateTime registrationDate;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    ZonedDateTime firstAuthenticated;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    ZonedDateTime lastAuthenticated;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    ZonedDateTime lastAuthenticationFailed;
}
