/*
 * Converts WebAuthn extension identifiers between the DTO and the core model, in both directions.
 * Each side is looked up by the other side's value, and a null input returns null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.dto.common.WebAuthnExtensionIdentifierDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface WebAuthnExtensionIdentifierMapper
        extends ModelMapper<WebAuthnExtensionIdentifierDto, WebAuthnExtensionIdentifier> {

    @Override
    default WebAuthnExtensionIdentifier fromDto(WebAuthnExtensionIdentifierDto dto) {
        if (dto == null) {
            return null;
        }

        // Only the value crosses over, so any other fields on the DTO are ignored.
        return WebAuthnExtensionIdentifier.find(dto.getValue());
    }

    @Override
    default WebAuthnExtensionIdentifierDto toDto(WebAuthnExtensionIdentifier model) {
        if (model == null) {
            return null;
        }

        return WebAuthnExtensionIdentifierDto.find(model.getValue());
    }

}
