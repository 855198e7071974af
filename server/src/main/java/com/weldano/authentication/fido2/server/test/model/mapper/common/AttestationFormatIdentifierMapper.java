/*
 * Converts attestation format identifiers between the DTO and the core model in both directions.
 * Each side is looked up by the other side's value, and null is passed through as null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface AttestationFormatIdentifierMapper
        extends ModelMapper<AttestationFormatIdentifierDto, AttestationFormatIdentifier> {

    @Override
    default AttestationFormatIdentifier fromDto(AttestationFormatIdentifierDto dto) {
        // A null DTO returns null before the value lookup, so callers mapping optional fields
        // never reach find with nothing to read.
        if (dto == null) {
            return null;
        }

        // The result depends only on getValue(), so nothing else on the DTO is carried over.
        return AttestationFormatIdentifier.find(dto.getValue());
    }

    @Override
    default AttestationFormatIdentifierDto toDto(AttestationFormatIdentifier model) {
        if (model == null) {
            return null;
        }

        return AttestationFormatIdentifierDto.find(model.getValue());
    }

}
