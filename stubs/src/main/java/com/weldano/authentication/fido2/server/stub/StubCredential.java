// Stand-in for the RP server, which is not part of this project: a credential it stored at
// registration or migration.
package com.weldano.authentication.fido2.server.stub;

import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.common.DiscoverableCredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;

import java.time.ZonedDateTime;
import java.util.List;

import lombok.Builder;

@Builder
final class StubCredential {
    final String userId;
    final String credentialId;
    final String aaguid;
    final COSEPublicKey publicKey;
    long signCount;
    boolean userVerifyingCredential;
    final DiscoverableCredentialDto discoverableCredential;
    final boolean multiDeviceCredential;
    boolean backedUp;
    final AttestationTypeDto attestationType;
    final List<AttestationTypeDto> attestationTypes;
    final AttestationFormatIdentifierDto attestationFormat;
    final List<AttestationFormatIdentifierDto> attestationFormats;
    final List<AuthenticatorTransportDto> transports;
    final AuthenticatorAttachmentDto authenticatorAttachment;
    @Builder.Default
    CredentialStatusDto status = CredentialStatusDto.ACTIVE;
    long successCount;
    long failCount;
    @Builder.Default
    final ZonedDateTime registrationDate = ZonedDateTime.now();
    ZonedDateTime lastStatusChanged;
    ZonedDateTime lastAuthenticated;
    ZonedDateTime lastAuthenticationFailed;

    CredentialInfoDto toInfo() {
        return new CredentialInfoDto(credentialId, aaguid, userVerifyingCredential, discoverableCredential,
                multiDeviceCredential, backedUp, attestationType, attestationTypes, attestationFormat,
                attestationFormats, transports, status, successCount, failCount, registrationDate,
                lastStatusChanged, lastAuthenticated, lastAuthenticationFailed, null);
    }

    CredentialDto toDto() {
        return new CredentialDto(userId, credentialId, aaguid, status, registrationDate);
    }
}
