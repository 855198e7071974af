/*
 * Converts COSE algorithm identifiers between the DTO and model types by passing the other side's
 * value to the target type's find method, and returns null for null input. The default methods
 * hold all the logic, so implementations need no body.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.dto.registration.COSEAlgorithmIdentifierDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface COSEAlgorithmIdentifierMapper extends ModelMapper<COSEAlgorithmIdentifierDto, COSEAlgorithmIdentifier> {

    @Override
    default COSEAlgorithmIdentifier fromDto(COSEAlgorithmIdentifierDto dto) {
        if (dto == null) {
            return null;
        }
        return COSEAlgorithmIdentifier.find(dto.getValue());
    }

    @Override
    default COSEAlgorithmIdentifierDto toDto(COSEAlgorithmIdentifier model) {
        if (model == null) {
            return null;
        }
        return COSEAlgorithmIdentifierDto.find(model.getValue());
    }

}
