/*
 * Converts the resident-key requirement in both directions through default methods. Each hands the
 * source's getValue() to the other type's find, so the two types are matched by that value.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.ResidentKeyRequirement;
import com.weldano.authentication.fido2.server.dto.registration.ResidentKeyRequirementDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface ResidentKeyRequirementMapper extends ModelMapper<ResidentKeyRequirementDto, ResidentKeyRequirement> {

    @Override
    default ResidentKeyRequirement fromDto(ResidentKeyRequirementDto dto) {
        if (dto == null) {
            return null;
        }
        // The null check covers only the DTO itself; a DTO whose getValue() is null still reaches
        // find.
        return ResidentKeyRequirement.find(dto.getValue());
    }

    @Override
    default ResidentKeyRequirementDto toDto(ResidentKeyRequirement model) {
        if (model == null) {
            return null;
        }
        return ResidentKeyRequirementDto.find(model.getValue());
    }

}
