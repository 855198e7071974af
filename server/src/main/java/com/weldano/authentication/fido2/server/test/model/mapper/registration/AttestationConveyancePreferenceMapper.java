/*
 * Converts attestation conveyance preference values between the DTO enum and the core model enum
 * by their shared value rather than by constant name, and passes null through as null in both
 * directions. Both methods are default methods, so an implementing class needs no code of its own.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.AttestationConveyancePreference;
import com.weldano.authentication.fido2.server.dto.registration.AttestationConveyancePreferenceDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface AttestationConveyancePreferenceMapper extends ModelMapper<AttestationConveyancePreferenceDto, AttestationConveyancePreference> {

    @Override
    default AttestationConveyancePreference fromDto(AttestationConveyancePreferenceDto dto) {
        if (dto == null) {
            return null;
        }
        return AttestationConveyancePreference.find(dto.getValue());
    }

    @Override
    default AttestationConveyancePreferenceDto toDto(AttestationConveyancePreference model) {
        if (model == null) {
            return null;
        }
        return AttestationConveyancePreferenceDto.find(model.getValue());
    }

}
