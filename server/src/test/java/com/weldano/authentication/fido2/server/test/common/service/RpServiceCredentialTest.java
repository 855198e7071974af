/*
 * Manages credentials through RpService without any authenticator. legacyCredential from
 * StubServerTest makes the key material and migrateCredential stores it. The tests then read it
 * back, change its status, delete it and finally delete the user. The RP is new for each test, so
 * the user's credential list and the admin listing hold only what the test itself added.
 */
package com.weldano.authentication.fido2.server.test.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.CredentialStatusDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialInfoListResponseDto;
import com.weldano.authentication.fido2.server.dto.migration.LegacyCredentialDto;
import com.weldano.authentication.fido2.server.test.common.util.UserUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RpServiceCredentialTest extends StubServerTest {

    @Test
    void migratesLegacyCredentials() throws Exception {
        LegacyCredentialDto legacy = legacyCredential(UserUtil.generate().getId());
        // A migrated credential keeps the legacy id and user and starts out active.
        CredentialDto migrated = rp.migrateCredential(legacy);
        assertEquals(legacy.getCredentialId(), migrated.getCredentialId());
        assertEquals(legacy.getUserId(), migrated.getUserId());
        assertEquals(CredentialStatusDto.ACTIVE, migrated.getStatus());
        // Compared in epoch milliseconds, so a different zone or lost sub-millisecond precision on
        // the way through the server does not fail the test.
        assertEquals(legacy.getRegistrationDate().toInstant().toEpochMilli(), migrated.getRegistrationDate().toInstant().toEpochMilli());

        CredentialInfoDto info = rp.getCredentialInfo(legacy.getUserId(), legacy.getCredentialId()).getCredential();
        // The legacy DTO named the none format; its transports must come back unchanged.
        assertEquals(AttestationFormatIdentifierDto.NONE, info.getAttestationFormat());
        assertEquals(legacy.getTransports(), info.getTransports());
        // The same credential twice is refused (409), which migrateCredential reads as no data.
        assertNull(rp.migrateCredential(legacy));
    }

    @Test
    void changesDeletesAndListsCredentialsAndUsers() throws Exception {
        String userId = UserUtil.generate().getId();
        String first = rp.migrateCredential(legacyCredential(userId)).getCredentialId();
        String second = rp.migrateCredential(legacyCredential(userId)).getCredentialId();
        // List equality checks order, so the listing must return the credentials in migration
        // order.
        assertEquals(List.of(first, second), ids(rp.getCredentialInfos(userId)));

        // Status changes answer with the affected credential id; activateCredential returns it to
        // ACTIVE.
        assertEquals(first, rp.inactivateCredential(userId, first).getCredentialId());
        assertEquals(CredentialStatusDto.INACTIVE, rp.getCredentialInfo(userId, first).getCredential().getStatus());
        rp.activateCredential(userId, first);
        assertEquals(CredentialStatusDto.ACTIVE, rp.getCredentialInfo(userId, first).getCredential().getStatus());

        assertEquals(first, rp.deleteCredential(userId, first).getCredentialId());
        assertEquals(List.of(second), ids(rp.getCredentialInfos(userId)));
        // Deleting the user removes what is left and reports those ids. Only second remains
        // because first was deleted above, and afterwards the RP has no credentials at all.
        assertEquals(List.of(second), rp.deleteUser(userId).getCredentialIds());
        assertEquals(List.of(), admin.getCredentials(rpId, null, null, null).getContent());
    }

    /**
     * Maps a credential info list to its ids, keeping the server's order.
     */
    private static List<String> ids(CredentialInfoListResponseDto infos) {
        return infos.getCredentials().stream().map(CredentialInfoDto::getId).collect(Collectors.toList());
    }
}
