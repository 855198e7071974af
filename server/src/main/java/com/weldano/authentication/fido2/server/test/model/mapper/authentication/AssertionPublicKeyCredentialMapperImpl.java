/*
 * Converts a WebAuthn assertion credential between its DTO and core model forms in both
 * directions. Each public method returns null for null input and copies the id strings as they
 * are. It copies the extension results into a new map, hands the nested response to the assertion
 * response mapper, and converts enums through the protected switch helpers. The model constructor
 * takes no type, so fromDto reads none, while toDto derives the DTO type from the model's getType.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.authentication;

import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorAttachment;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.dto.authentication.AssertionResponseDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mapstruct.factory.Mappers;

public class AssertionPublicKeyCredentialMapperImpl implements AssertionPublicKeyCredentialMapper {

    /**
     * Obtained through the MapStruct factory, which loads the generated implementation of the
     * interface. The instance is private to this mapper, so converting the nested response does
     * not depend on injection.
     */
    private final AssertionResponseMapper assertionResponseMapper = Mappers.getMapper( AssertionResponseMapper.class );

    @Override
    public PublicKeyCredential<AuthenticatorAssertionResponse> fromDto(PublicKeyCredentialDto<AssertionResponseDto> dto) {
        if ( dto == null ) {
            return null;
        }

        Map<String, Object> clientExtensionResults = null;
        String id = null;
        String rawId = null;
        AuthenticatorAssertionResponse response = null;
        AuthenticatorAttachment authenticatorAttachment = null;

        Map<String, Object> map = dto.getClientExtensionResults();
        if ( map != null ) {
            // A new LinkedHashMap keeps the source entry order and stops later puts or removals on
            // the DTO's map from showing in the model, though the values themselves are the same
            // objects. A null map stays null rather than becoming empty.
            clientExtensionResults = new LinkedHashMap<String, Object>( map );

        }
        id = dto.getId();
        rawId = dto.getRawId();
        // The response is delegated, and the shown response mapper returns null for null, so a
        // missing response becomes a null response in the model rather than an exception.
        response = assertionResponseMapper.fromDto( dto.getResponse() );
        authenticatorAttachment = authenticatorAttachmentDtoToAuthenticatorAttachment( dto.getAuthenticatorAttachment() );

        // All fields are gathered first because the model is built through its constructor, in the
        // order id, rawId, response, attachment, extension results.
        PublicKeyCredential<AuthenticatorAssertionResponse> publicKeyCredential = new PublicKeyCredential<AuthenticatorAssertionResponse>( id, rawId, response, authenticatorAttachment, clientExtensionResults );

        return publicKeyCredential;
    }

    @Override
    public PublicKeyCredentialDto<AssertionResponseDto> toDto(PublicKeyCredential<AuthenticatorAssertionResponse> model) {
        if ( model == null ) {
            return null;
        }

        Map<String, Object> clientExtensionResults = null;
        String id = null;
        String rawId = null;
        AssertionResponseDto response = null;
        AuthenticatorAttachmentDto authenticatorAttachment = null;
        PublicKeyCredentialTypeDto type = null;

        Map<String, Object> map = model.getClientExtensionResults();
        if ( map != null ) {
            clientExtensionResults = new LinkedHashMap<String, Object>( map );

        }
        id = model.getId();
        rawId = model.getRawId();
        response = assertionResponseMapper.toDto( model.getResponse() );
        authenticatorAttachment = authenticatorAttachmentToAuthenticatorAttachmentDto( model.getAuthenticatorAttachment() );
        // Only toDto maps the credential type, since only the DTO constructor takes one.
        type = publicKeyCredentialTypeToPublicKeyCredentialTypeDto( model.getType() );

        PublicKeyCredentialDto<AssertionResponseDto> publicKeyCredentialDto = new PublicKeyCredentialDto<AssertionResponseDto>( id, rawId, response, authenticatorAttachment, clientExtensionResults, type );

        return publicKeyCredentialDto;
    }

    /**
     * Maps the attachment enum by name and returns null for null. A constant without a case here
     * raises IllegalArgumentException, so adding an attachment value on either side needs a
     * matching case in both helpers.
     */
    protected AuthenticatorAttachment authenticatorAttachmentDtoToAuthenticatorAttachment(AuthenticatorAttachmentDto authenticatorAttachmentDto) {
        if ( authenticatorAttachmentDto == null ) {
            return null;
        }

        AuthenticatorAttachment authenticatorAttachment;

        switch ( authenticatorAttachmentDto ) {
            case PLATFORM: authenticatorAttachment = AuthenticatorAttachment.PLATFORM;
            break;
            case CROSS_PLATFORM: authenticatorAttachment = AuthenticatorAttachment.CROSS_PLATFORM;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + authenticatorAttachmentDto );
        }

        return authenticatorAttachment;
    }

    protected AuthenticatorAttachmentDto authenticatorAttachmentToAuthenticatorAttachmentDto(AuthenticatorAttachment authenticatorAttachment) {
        if ( authenticatorAttachment == null ) {
            return null;
        }

        AuthenticatorAttachmentDto authenticatorAttachmentDto;

        switch ( authenticatorAttachment ) {
            case PLATFORM: authenticatorAttachmentDto = AuthenticatorAttachmentDto.PLATFORM;
            break;
            case CROSS_PLATFORM: authenticatorAttachmentDto = AuthenticatorAttachmentDto.CROSS_PLATFORM;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + authenticatorAttachment );
        }

        return authenticatorAttachmentDto;
    }

    /**
     * Only PUBLIC_KEY is handled: it maps to PublicKeyCredentialTypeDto.PUBLIC_KEY, and any other
     * model constant would end in IllegalArgumentException.
     */
    protected PublicKeyCredentialTypeDto publicKeyCredentialTypeToPublicKeyCredentialTypeDto(PublicKeyCredentialType publicKeyCredentialType) {
        if ( publicKeyCredentialType == null ) {
            return null;
        }

        PublicKeyCredentialTypeDto publicKeyCredentialTypeDto;

        switch ( publicKeyCredentialType ) {
            case PUBLIC_KEY: publicKeyCredentialTypeDto = PublicKeyCredentialTypeDto.PUBLIC_KEY;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + publicKeyCredentialType );
        }

        return publicKeyCredentialTypeDto;
    }
}
