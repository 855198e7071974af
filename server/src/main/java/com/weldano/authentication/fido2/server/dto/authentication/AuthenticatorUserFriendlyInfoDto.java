/*
 * Human-readable authenticator description: a required name plus optional light and dark icons
 * marked @Base64EncodedSvgDataUri.
 */
package com.weldano.authentication.fido2.server.dto.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldano.authentication.fido2.server.validator.Base64EncodedSvgDataUri;

import jakarta.validation.constraints.NotEmpty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@EqualsAndHashCode
@ToString(exclude = {"lightIcon", "darkIcon"})
public final class AuthenticatorUserFriendlyInfoDto {
    @NotEmpty
    private final String name;

    // JSON uses the keys icon_light and icon_dark, while Java code reads lightIcon and darkIcon.
    @Base64EncodedSvgDataUri
    @JsonProperty("icon_light")
    private final String lightIcon;

    @Base64EncodedSvgDataUri
    @JsonProperty("icon_dark")
    private final String darkIcon;
}
