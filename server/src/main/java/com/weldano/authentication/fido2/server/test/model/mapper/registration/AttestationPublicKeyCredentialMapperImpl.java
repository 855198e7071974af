/*
 * Converts attestation public key credentials between DTO and model. It copies id and rawId,
 * copies the client extension results, converts the nested response through
 * AttestationResponseMapper and translates the attachment enum constant by constant. Each
 * direction returns null for null input and builds its result through a constructor only after
 * every part is converted. The type field moves only from model to DTO, because the model
 * constructor used here takes no type.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorAttachment;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mapstruct.factory.Mappers;

public class AttestationPublicKeyCredentialMapperImpl implements AttestationPublicKeyCredentialMapper {
    /**
     * Obtained through the MapStruct factory, which finds the AttestationResponseMapper
     * implementation by its Impl class name; it converts the nested response in both directions.
     */
    private final AttestationResponseMapper attestationResponseMapper = Mappers.getMapper( AttestationResponseMapper.class );

    @Override
    public PublicKeyCredential<AuthenticatorAttestationResponse> fromDto(PublicKeyCredentialDto<AttestationResponseDto> dto) {
        if ( dto == null ) {
            return null;
        }

        Map<String, Object> clientExtensionResults = null;
        String id = null;
        String rawId = null;
        AuthenticatorAttestationResponse response = null;
        AuthenticatorAttachment authenticatorAttachment = null;

        // The extension results are copied into a new LinkedHashMap, so adding or removing keys on
        // the source afterwards does not change the result. The values themselves are shared, and
        // a null map stays null.
        Map<String, Object> map = dto.getClientExtensionResults();
        if ( map != null ) {
            clientExtensionResults = new LinkedHashMap<String, Object>( map );
        }
        id = dto.getId();
        rawId = dto.getRawId();
        // A null response stays null, because AttestationResponseMapperImpl returns null for null
        // input.
        response = attestationResponseMapper.fromDto( dto.getResponse() );
        authenticatorAttachment = authenticatorAttachmentDtoToAuthenticatorAttachment( dto.getAuthenticatorAttachment() );

        PublicKeyCredential<AuthenticatorAttestationResponse> publicKeyCredential = new PublicKeyCredential<AuthenticatorAttestationResponse>( id, rawId, response, authenticatorAttachment, clientExtensionResults );

        return publicKeyCredential;
    }

    @Override
    public PublicKeyCredentialDto<AttestationResponseDto> toDto(PublicKeyCredential<AuthenticatorAttestationResponse> model) {
        if ( model == null ) {
            return null;
        }

        Map<String, Object> clientExtensionResults = null;
        String id = null;
        String rawId = null;
        AttestationResponseDto response = null;
        AuthenticatorAttachmentDto authenticatorAttachment = null;
        PublicKeyCredentialTypeDto type = null;

        Map<String, Object> map = model.getClientExtensionResults();
        if ( map != null ) {
            clientExtensionResults = new LinkedHashMap<String, Object>( map );
        }
        id = model.getId();
        rawId = model.getRawId();
        response = attestationResponseMapper.toDto( model.getResponse() );
        authenticatorAttachment = authenticatorAttachmentToAuthenticatorAttachmentDto( model.getAuthenticatorAttachment() );
        // Only the model side has a type to copy. A null type maps to null, and PUBLIC_KEY is the
        // only constant that maps without an exception.
        type = publicKeyCredentialTypeToPublicKeyCredentialTypeDto( model.getType() );

        // The DTO constructor takes the type as an extra sixth argument, after the same five
        // values the model constructor receives.
        PublicKeyCredentialDto<AttestationResponseDto> publicKeyCredentialDto = new PublicKeyCredentialDto<AttestationResponseDto>( id, rawId, response, authenticatorAttachment, clientExtensionResults, type );

        return publicKeyCredentialDto;
    }

    /**
     * Maps the constants one to one by name. Any constant other than PLATFORM and CROSS_PLATFORM
     * reaches the default branch and throws IllegalArgumentException rather than returning null.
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

    /**
     * Mirror of the DTO-to-model conversion, with the same handling for null and for unknown
     * constants.
     */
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
     * Returns straight from the switch, so no local variable is needed. Any constant other than
     * PUBLIC_KEY throws IllegalArgumentException.
     */
    protected PublicKeyCredentialTypeDto publicKeyCredentialTypeToPublicKeyCredentialTypeDto(PublicKeyCredentialType publicKeyCredentialType) {
        if ( publicKeyCredentialType == null ) {
            return null;
        }

        switch ( publicKeyCredentialType ) {
            case PUBLIC_KEY: return PublicKeyCredentialTypeDto.PUBLIC_KEY;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + publicKeyCredentialType );
        }
    }
}
