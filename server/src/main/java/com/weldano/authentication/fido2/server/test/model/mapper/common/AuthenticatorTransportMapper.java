/*
 * Converts single authenticator transports between the DTO and the core model by value lookup,
 * with null passed through. PublicKeyCredentialDescriptorMapperImpl calls it once per element when
 * it rebuilds transport lists.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface AuthenticatorTransportMapper
        extends ModelMapper<AuthenticatorTransportDto, AuthenticatorTransport> {

    @Override
    default AuthenticatorTransport fromDto(AuthenticatorTransportDto dto) {
        if (dto == null) {
            return null;
        }

        // A null element of a transport list arrives here and comes back as null, so list
        // positions are kept.
        return AuthenticatorTransport.find(dto.getValue());
    }

    @Override
    default AuthenticatorTransportDto toDto(AuthenticatorTransport model) {
        if (model == null) {
            return null;
        }

        return AuthenticatorTransportDto.find(model.getValue());
    }

}
