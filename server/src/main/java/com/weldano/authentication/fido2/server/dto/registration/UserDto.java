package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.Value;

/**
 * The user entity of the creation options; the display name may be empty but not absent.
 */
@Value
public class UserDto {
    /**
     * Must be non-empty and pass the Base64UrlSafe check; name must also be non-empty.
     */
    @NotEmpty @Base64UrlSafe String id;
    @NotEmpty String name;
    @NotNull String displayName;
}
