/*
 * Copies a relying party's id and name between model and DTO with no conversion. A null source
 * gives null, and null fields pass through as null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.dto.registration.RelyingPartyDto;

public class RelyingPartyMapperImpl implements RelyingPartyMapper {

    @Override
    public RelyingPartyDto toDto(RelyingParty model) {
        if ( model == null ) {
            return null;
        }

        String id = null;
        String name = null;

        id = model.getId();
        name = model.getName();

        // Arguments go by position, id then name. Both are Strings, so swapping them would still
        // compile but silently exchange the two values.
        RelyingPartyDto relyingPartyDto = new RelyingPartyDto( id, name );

        return relyingPartyDto;
    }

    @Override
    public RelyingParty fromDto(RelyingPartyDto dto) {
        if ( dto == null ) {
            return null;
        }

        String id = null;
        String name = null;

        id = dto.getId();
        name = dto.getName();

        RelyingParty relyingParty = new RelyingParty( id, name );

        return relyingParty;
    }
}
