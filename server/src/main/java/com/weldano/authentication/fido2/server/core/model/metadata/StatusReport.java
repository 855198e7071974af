/*
 * Holds no fields, so every instance Lombok's @Value builds equals every other.
 */
package com.weldano.authentication.fido2.server.core.model.metadata;

import lombok.Value;

@Value
public class StatusReport {
}
