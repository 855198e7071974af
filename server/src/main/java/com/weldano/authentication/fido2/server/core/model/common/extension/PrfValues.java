package com.weldano.authentication.fido2.server.core.model.common.extension;

import lombok.Value;

/**
 * Base64url values; second may be null.
 */
@Value
public class PrfValues {
    /**
     * Equality compares the text, so different encodings of the same bytes are not equal.
     */
    String first;
    String second;
}
