/*
 * Converts credential types between the DTO and the core model, in both directions. The conversion
 * matches on the shared value through each side's find method and passes null through as null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface PublicKeyCredentialTypeMapper
        extends ModelMapper<PublicKeyCredentialTypeDto, PublicKeyCredentialType> {

    @Override
    default PublicKeyCredentialType fromDto(PublicKeyCredentialTypeDto dto) {
        if (dto == null) {
            return null;
        }

        // The descriptor mapper relies on this null pass-through when a descriptor carries no
        // type.
        return PublicKeyCredentialType.find(dto.getValue());
    }

    @Override
    default PublicKeyCredentialTypeDto toDto(PublicKeyCredentialType model) {
        if (model == null) {
            return null;
        }

        return PublicKeyCredentialTypeDto.find(model.getValue());
    }

}
