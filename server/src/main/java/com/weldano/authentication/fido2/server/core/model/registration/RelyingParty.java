/*
 * Immutable relying party entity: its identifier and a display name.
 */
package com.weldano.authentication.fido2.server.core.model.registration;

import lombok.Value;

@Value
public class RelyingParty {
    String id;
    String name;
}
