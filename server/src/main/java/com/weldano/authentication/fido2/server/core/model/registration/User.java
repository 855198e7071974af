package com.weldano.authentication.fido2.server.core.model.registration;

import lombok.Value;

/**
 * The id is the user handle as base64url text.
 */
@Value
public class User {
    /**
     * Equality compares the encoded text, not decoded bytes.
     */
    String id;
    String name;
    String displayName;
}
