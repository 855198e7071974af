/*
 * Immutable value holding the client data JSON string, open to subclassing.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * 인증자 응답 정보
 */
@Value
@NonFinal
public class AuthenticatorResponse {
    String clientDataJSON;
}
