/*
 * Converts attestation types between the DTO and the core model, in both directions. The
 * conversion matches on the shared value through each type's find method, and a null input returns
 * null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationType;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface AttestationTypeMapper
        extends ModelMapper<AttestationTypeDto, AttestationType> {

    @Override
    default AttestationType fromDto(AttestationTypeDto dto) {
        if (dto == null) {
            return null;
        }

        // Only the value crosses over, so the DTO and model must agree on value strings for a
        // round trip to match.
        return AttestationType.find(dto.getValue());
    }

    @Override
    default AttestationTypeDto toDto(AttestationType model) {
        if (model == null) {
            return null;
        }

        return AttestationTypeDto.find(model.getValue());
    }

}
