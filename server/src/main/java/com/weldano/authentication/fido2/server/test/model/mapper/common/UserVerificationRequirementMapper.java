/*
 * Converts user verification requirements between the DTO and the core model, in both directions.
 * Each target is found by the source's value through its find method, and null passes through as
 * null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.common.UserVerificationRequirement;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface UserVerificationRequirementMapper
        extends ModelMapper<UserVerificationRequirementDto, UserVerificationRequirement> {

    @Override
    default UserVerificationRequirement fromDto(UserVerificationRequirementDto dto) {
        if (dto == null) {
            return null;
        }

        // The DTO's value is the only input to the lookup, so the two sides must agree on value
        // strings for a round trip to hold.
        return UserVerificationRequirement.find(dto.getValue());
    }

    @Override
    default UserVerificationRequirementDto toDto(UserVerificationRequirement model) {
        if (model == null) {
            return null;
        }

        return UserVerificationRequirementDto.find(model.getValue());
    }

}
