/*
 * Converts authenticator attachment values between the registration DTO and the common core model.
 * Each direction looks up the target by the source's value, and null maps to null in both
 * directions.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorAttachment;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface AuthenticatorAttachmentMapper
        extends ModelMapper<AuthenticatorAttachmentDto, AuthenticatorAttachment> {

    @Override
    default AuthenticatorAttachment fromDto(AuthenticatorAttachmentDto dto) {
        if (dto == null) {
            return null;
        }

        // The lookup key is the DTO's value alone, so attachments whose values match are treated
        // as the same.
        return AuthenticatorAttachment.find(dto.getValue());
    }

    @Override
    default AuthenticatorAttachmentDto toDto(AuthenticatorAttachment model) {
        if (model == null) {
            return null;
        }

        // This mirrors fromDto: the model's value selects the DTO through
        // AuthenticatorAttachmentDto.find.
        return AuthenticatorAttachmentDto.find(model.getValue());
    }

}
