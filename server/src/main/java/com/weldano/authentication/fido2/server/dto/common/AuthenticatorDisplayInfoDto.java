/*
 * Holds the display name and the light and dark icons for an authenticator. Bean Validation checks
 * these only when a caller validates the object.
 */
package com.weldano.authentication.fido2.server.dto.common;

import com.weldano.authentication.fido2.server.validator.Base64EncodedSvgDataUri;

import jakarta.validation.constraints.NotEmpty;

import lombok.Value;

@Value
public class AuthenticatorDisplayInfoDto {
    @NotEmpty String name;
    @Base64EncodedSvgDataUri String lightIcon;
    @Base64EncodedSvgDataUri String darkIcon;
}
