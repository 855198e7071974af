/*
 * Declares the mapping between the attestation response DTO and the core authenticator attestation
 * response. Each transport entry is converted through AuthenticatorTransportMapper, which the
 * annotation lists in its uses.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.AuthenticatorTransportMapper;

import org.mapstruct.Mapper;

@Mapper(uses = AuthenticatorTransportMapper.class)
public interface AttestationResponseMapper extends ModelMapper<AttestationResponseDto, AuthenticatorAttestationResponse> {
}
