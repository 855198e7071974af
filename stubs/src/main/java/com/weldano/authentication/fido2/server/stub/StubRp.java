// Stand-in for the RP server, which is not part of this project: what it keeps in memory for one
// relying party.
package com.weldano.authentication.fido2.server.stub;

import com.weldano.authentication.fido2.server.core.model.common.OperationType;
import com.weldano.authentication.fido2.server.dto.rp.DefaultOptionsDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpIdDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Value;

final class StubRp {
    RpInfoDto info;
    DefaultOptionsDto defaultOptions = new DefaultOptionsDto(null, null, null, null, null, null, null);
    final Map<String, StubCredential> credentials = new LinkedHashMap<>();
    final Map<String, Transaction> transactions = new HashMap<>();

    StubRp(RpInfoDto info) {
        this.info = info;
    }

    /**
     * An options call kept until its response arrives; userId is null for a discoverable login.
     */
    @Value
    static class Transaction {
        OperationType type;
        String challenge;
        String userId;
    }

    RpIdDto id() {
        return new RpIdDto(info.getId());
    }

    void update(Set<String> origins, PolicyInfoDto policy) {
        info = new RpInfoDto(info.getId(), info.getName(), info.isRegistrationEnabled(),
                info.isAuthenticationEnabled(), origins, policy);
    }

    void add(StubCredential credential) {
        if (credentials.putIfAbsent(credential.credentialId, credential) != null) {
            throw new StubException(409, "Credential " + credential.credentialId + " is already registered");
        }
    }

    List<StubCredential> credentialsOf(String userId) {
        return credentials.values().stream().filter(c -> c.userId.equals(userId)).collect(Collectors.toList());
    }

    StubCredential credential(String userId, String credentialId) {
        StubCredential credential = credentials.get(credentialId);
        if (credential == null || !credential.userId.equals(userId)) {
            throw StubException.unknownCredential(credentialId);
        }
        return credential;
    }
}
