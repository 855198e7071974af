/*
 * Declares the relying-party conversion; this interface adds nothing to ModelMapper, and the id
 * and name copy lives in RelyingPartyMapperImpl.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.RelyingParty;
import com.weldano.authentication.fido2.server.dto.registration.RelyingPartyDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface RelyingPartyMapper extends ModelMapper<RelyingPartyDto, RelyingParty> {
}
