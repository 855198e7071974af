/*
 * Immutable holder of a user's credential IDs split into active and inactive lists, both non-null
 * and checked by the UniqueElements, Base64UrlSafeCollection and CredentialId constraints.
 */
package com.weldano.authentication.fido2.server.dto.user;

import com.weldano.authentication.fido2.server.validator.Base64UrlSafeCollection;
import com.weldano.authentication.fido2.server.validator.CredentialId;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

@Value
public class RpUserCredentialsDto {

    @NotNull
    @UniqueElements
    @Base64UrlSafeCollection
    List<@CredentialId String> active;

    /**
     * Carries the same constraints as the active list.
     */
    @NotNull
    @UniqueElements
    @Base64UrlSafeCollection
    List<@CredentialId String> inactive;
}
