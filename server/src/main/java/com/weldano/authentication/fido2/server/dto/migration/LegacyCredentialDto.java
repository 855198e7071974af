/*
 * Holds one credential record brought in for migration, with Bean Validation constraints that
 * apply when the object is validated; Lombok builds a constructor over every final field, getters,
 * equals, hashCode and toString.
 */
package com.weldano.authentication.fido2.server.dto.migration;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.registration.COSEAlgorithmIdentifierDto;
import com.weldano.authentication.fido2.server.validator.Base64UrlSafe;
import com.weldano.authentication.fido2.server.validator.CredentialId;
import com.weldano.authentication.fido2.server.validator.UUID;
import com.weldano.authentication.fido2.server.validator.UniqueElements;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.ZonedDateTime;
import java.util.List;

import lombok.Data;

@Data
public final class LegacyCredentialDto {

    @Base64UrlSafe
    @NotBlank
    private final String userId;

    @CredentialId
    private final String credentialId;

    @NotNull
    @UUID
    private final String aaguid;

    /**
     * The JSON name differs from the field name, so input must use attestationTypeInUsed; unlike
     * the other enum fields it has no NotNull.
     */
    @JsonProperty("attestationTypeInUsed")
    private final AttestationTypeDto attestationType;

    @NotNull
    private final AttestationFormatIdentifierDto attestationFormat;

    @NotBlank
    private final String publicKey;

    @NotNull
    private final COSEAlgorithmIdentifierDto publicKeyAlgorithm;

    /**
     * Primitive, so it cannot be null and carries no constraint.
     */
    private final long signCount;

    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private final ZonedDateTime registrationDate;

    @UniqueElements
    private final List<AuthenticatorTransportDto> transports;
}
