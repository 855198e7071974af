/*
 * Wire form of the relying party: identifier and display name.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import lombok.Value;

@Value
public class RelyingPartyDto {
    String id;
    String name;
}
