// Stand-in for the RP server, which is not part of this project: a failure the stand-in answers
// with a ServerErrorResponseDto and its HTTP status.
package com.weldano.authentication.fido2.server.stub;

import com.weldano.authentication.fido2.server.dto.common.ErrorDto;
import com.weldano.authentication.fido2.server.dto.common.ServerErrorResponseDto;

final class StubException extends RuntimeException {
    final int status;
    private String unknownUserId;
    private String unknownCredentialId;

    StubException(int status, String message) {
        super(message);
        this.status = status;
    }

    static StubException unknownUser(String userId) {
        StubException exception = new StubException(404, "Unknown user " + userId);
        exception.unknownUserId = userId;
        return exception;
    }

    static StubException unknownCredential(String credentialId) {
        StubException exception = new StubException(404, "Unknown credential " + credentialId);
        exception.unknownCredentialId = credentialId;
        return exception;
    }

    ServerErrorResponseDto toDto(Exception cause) {
        ErrorDto error = new ErrorDto(status, getMessage(), cause == this ? null : cause.getClass().getName(), null);
        error.setUnknownUserId(unknownUserId);
        error.setUnknownCredentialId(unknownCredentialId);
        return new ServerErrorResponseDto(error);
    }
}
