/*
 * Converts credential hints between the DTO and the core model, in both directions. Each side is
 * found by the other side's value through its find method, and a null input returns null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialHint;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface PublicKeyCredentialHintMapper
        extends ModelMapper<PublicKeyCredentialHintDto, PublicKeyCredentialHint> {

    @Override
    default PublicKeyCredentialHint fromDto(PublicKeyCredentialHintDto dto) {
        if (dto == null) {
            return null;
        }

        // Only getValue() is used, so any other DTO state is not carried over.
        return PublicKeyCredentialHint.find(dto.getValue());
    }

    @Override
    default PublicKeyCredentialHintDto toDto(PublicKeyCredentialHint model) {
        if (model == null) {
            return null;
        }

        return PublicKeyCredentialHintDto.find(model.getValue());
    }

}
