package com.weldano.authentication.fido2.server.test.common.model;

import lombok.Value;

/**
 * Options parsed into the core model, with the transaction id to hand back with the result.
 */
@Value
public class ServerChallengeResponse<T> {
    /**
     * Must be passed unchanged to the matching send result call.
     */
    String transactionId;
    T options;
}
