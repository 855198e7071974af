/*
 * Immutable, builder-created holder of the parsed client data fields; crossOrigin is a boxed
 * Boolean, so it can hold null as well as true or false.
 */
package com.weldano.authentication.fido2.server.core.model.common;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
@EqualsAndHashCode
@Builder
public final class CollectedClientData {
    private final OperationType type;
    private final String challenge;
    private final String origin;
    private final String topOrigin;
    private final Boolean crossOrigin;
    private final TokenBinding tokenBinding;
}
