/*
 * Converts WebAuthn request options between DTO and core model, in both directions, through
 * builders. Scalar fields such as challenge and rpId are passed as they are. Allowed credentials,
 * user verification and extension keys go to helper mappers held as fields, and hints are switched
 * constant by constant in protected helpers. Each collection is rebuilt as a new list or map of
 * the same order; null collections stay null and null input returns null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.authentication;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialHint;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.dto.authentication.PublicKeyCredentialRequestOptionsDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.WebAuthnExtensionIdentifierDto;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialDescriptorMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.UserVerificationRequirementMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.WebAuthnExtensionIdentifierMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mapstruct.factory.Mappers;

public class PublicKeyCredentialRequestOptionsMapperImpl implements PublicKeyCredentialRequestOptionsMapper {

    /**
     * Each helper comes from the MapStruct factory, which loads the generated implementation of
     * the named interface. The instances are created once per mapper and reused for every call.
     */
    private final PublicKeyCredentialDescriptorMapper publicKeyCredentialDescriptorMapper = Mappers.getMapper( PublicKeyCredentialDescriptorMapper.class );
    private final UserVerificationRequirementMapper userVerificationRequirementMapper = Mappers.getMapper( UserVerificationRequirementMapper.class );
    private final WebAuthnExtensionIdentifierMapper webAuthnExtensionIdentifierMapper = Mappers.getMapper( WebAuthnExtensionIdentifierMapper.class );

    @Override
    public PublicKeyCredentialRequestOptions fromDto(PublicKeyCredentialRequestOptionsDto dto) {
        if ( dto == null ) {
            return null;
        }

        // The builder lets each field be set independently, so a field the DTO leaves null is
        // simply passed as null, except timeout below.
        PublicKeyCredentialRequestOptions.PublicKeyCredentialRequestOptionsBuilder publicKeyCredentialRequestOptions = PublicKeyCredentialRequestOptions.builder();

        publicKeyCredentialRequestOptions.challenge( dto.getChallenge() );
        // Timeout is the one guarded field. When the DTO has none, the builder's timeout setter is
        // not called, which leaves whatever value the builder holds by itself. Going the other
        // way, toDto sets timeout even when it is null.
        if ( dto.getTimeout() != null ) {
            publicKeyCredentialRequestOptions.timeout( dto.getTimeout() );
        }
        publicKeyCredentialRequestOptions.rpId( dto.getRpId() );
        // Descriptors are mapped one by one into a new list, so the model never shares the DTO's
        // list.
        publicKeyCredentialRequestOptions.allowCredentials( publicKeyCredentialDescriptorDtoListToPublicKeyCredentialDescriptorList( dto.getAllowCredentials() ) );
        // User verification is delegated to its own mapper in both directions instead of a local
        // switch.
        publicKeyCredentialRequestOptions.userVerification( userVerificationRequirementMapper.fromDto( dto.getUserVerification() ) );
        publicKeyCredentialRequestOptions.hints( publicKeyCredentialHintDtoListToPublicKeyCredentialHintList( dto.getHints() ) );
        publicKeyCredentialRequestOptions.extensions( webAuthnExtensionIdentifierDtoObjectMapToWebAuthnExtensionIdentifierObjectMap( dto.getExtensions() ) );

        return publicKeyCredentialRequestOptions.build();
    }

    @Override
    public PublicKeyCredentialRequestOptionsDto toDto(PublicKeyCredentialRequestOptions model) {
        if ( model == null ) {
            return null;
        }

        PublicKeyCredentialRequestOptionsDto.PublicKeyCredentialRequestOptionsDtoBuilder publicKeyCredentialRequestOptionsDto = PublicKeyCredentialRequestOptionsDto.builder();

        publicKeyCredentialRequestOptionsDto.challenge( model.getChallenge() );
        publicKeyCredentialRequestOptionsDto.timeout( model.getTimeout() );
        publicKeyCredentialRequestOptionsDto.rpId( model.getRpId() );
        publicKeyCredentialRequestOptionsDto.allowCredentials( publicKeyCredentialDescriptorListToPublicKeyCredentialDescriptorDtoList( model.getAllowCredentials() ) );
        publicKeyCredentialRequestOptionsDto.userVerification( userVerificationRequirementMapper.toDto( model.getUserVerification() ) );
        publicKeyCredentialRequestOptionsDto.hints( publicKeyCredentialHintListToPublicKeyCredentialHintDtoList( model.getHints() ) );
        publicKeyCredentialRequestOptionsDto.extensions( webAuthnExtensionIdentifierObjectMapToWebAuthnExtensionIdentifierDtoObjectMap( model.getExtensions() ) );

        return publicKeyCredentialRequestOptionsDto.build();
    }

    /**
     * The list is sized to the input up front. Each element goes through the descriptor mapper in
     * order, so the result has the same length and positions as the input.
     */
    protected List<PublicKeyCredentialDescriptor> publicKeyCredentialDescriptorDtoListToPublicKeyCredentialDescriptorList(List<PublicKeyCredentialDescriptorDto> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialDescriptor> list1 = new ArrayList<PublicKeyCredentialDescriptor>( list.size() );
        for ( PublicKeyCredentialDescriptorDto publicKeyCredentialDescriptorDto : list ) {
            list1.add( publicKeyCredentialDescriptorMapper.fromDto( publicKeyCredentialDescriptorDto ) );
        }

        return list1;
    }

    protected PublicKeyCredentialHint publicKeyCredentialHintDtoToPublicKeyCredentialHint(PublicKeyCredentialHintDto publicKeyCredentialHintDto) {
        if ( publicKeyCredentialHintDto == null ) {
            return null;
        }

        PublicKeyCredentialHint publicKeyCredentialHint;

        // Maps hint constants by name: SECURITY_KEY, CLIENT_DEVICE and HYBRID each have a
        // counterpart. A constant missing from this switch ends in IllegalArgumentException, so a
        // new hint needs a case here and in the reverse helper.
        switch ( publicKeyCredentialHintDto ) {
            case SECURITY_KEY: publicKeyCredentialHint = PublicKeyCredentialHint.SECURITY_KEY;
            break;
            case CLIENT_DEVICE: publicKeyCredentialHint = PublicKeyCredentialHint.CLIENT_DEVICE;
            break;
            case HYBRID: publicKeyCredentialHint = PublicKeyCredentialHint.HYBRID;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + publicKeyCredentialHintDto );
        }

        return publicKeyCredentialHint;
    }

    /**
     * A null element is kept as a null entry because the single-hint helper returns null for null.
     * For example, [HYBRID, null] becomes a two-element list holding HYBRID and null.
     */
    protected List<PublicKeyCredentialHint> publicKeyCredentialHintDtoListToPublicKeyCredentialHintList(List<PublicKeyCredentialHintDto> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialHint> list1 = new ArrayList<PublicKeyCredentialHint>( list.size() );
        for ( PublicKeyCredentialHintDto publicKeyCredentialHintDto : list ) {
            list1.add( publicKeyCredentialHintDtoToPublicKeyCredentialHint( publicKeyCredentialHintDto ) );
        }

        return list1;
    }

    protected Map<WebAuthnExtensionIdentifier, Object> webAuthnExtensionIdentifierDtoObjectMapToWebAuthnExtensionIdentifierObjectMap(Map<WebAuthnExtensionIdentifierDto, Object> map) {
        if ( map == null ) {
            return null;
        }

        // The initial capacity is size / 0.75 + 1, truncated, with a floor of 16, so the map
        // should not need to grow while filling. For example, 10 entries give 13 + 1 = 14, raised
        // to 16, and 30 entries give 40 + 1 = 41.
        Map<WebAuthnExtensionIdentifier, Object> map1 = new LinkedHashMap<WebAuthnExtensionIdentifier, Object>( Math.max( (int) ( map.size() / .75f ) + 1, 16 ) );

        for ( Map.Entry<WebAuthnExtensionIdentifierDto, Object> entry : map.entrySet() ) {
            // Only the key is converted; the value object is put into the new map unchanged and is
            // shared with the DTO. If two DTO keys map to the same model key, the later entry
            // replaces the earlier one and the result is smaller than the input.
            WebAuthnExtensionIdentifier key = webAuthnExtensionIdentifierMapper.fromDto( entry.getKey() );
            Object value = entry.getValue();
            map1.put( key, value );
        }

        return map1;
    }

    /**
     * Reverse of the descriptor list conversion, with the same sizing, ordering and null rules.
     */
    protected List<PublicKeyCredentialDescriptorDto> publicKeyCredentialDescriptorListToPublicKeyCredentialDescriptorDtoList(List<PublicKeyCredentialDescriptor> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialDescriptorDto> list1 = new ArrayList<PublicKeyCredentialDescriptorDto>( list.size() );
        for ( PublicKeyCredentialDescriptor publicKeyCredentialDescriptor : list ) {
            list1.add( publicKeyCredentialDescriptorMapper.toDto( publicKeyCredentialDescriptor ) );
        }

        return list1;
    }

    protected PublicKeyCredentialHintDto publicKeyCredentialHintToPublicKeyCredentialHintDto(PublicKeyCredentialHint publicKeyCredentialHint) {
        if ( publicKeyCredentialHint == null ) {
            return null;
        }

        PublicKeyCredentialHintDto publicKeyCredentialHintDto;

        // Mirror of the DTO-to-model hint switch; both must list the same constants or the
        // unmatched side throws IllegalArgumentException.
        switch ( publicKeyCredentialHint ) {
            case SECURITY_KEY: publicKeyCredentialHintDto = PublicKeyCredentialHintDto.SECURITY_KEY;
            break;
            case CLIENT_DEVICE: publicKeyCredentialHintDto = PublicKeyCredentialHintDto.CLIENT_DEVICE;
            break;
            case HYBRID: publicKeyCredentialHintDto = PublicKeyCredentialHintDto.HYBRID;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + publicKeyCredentialHint );
        }

        return publicKeyCredentialHintDto;
    }

    protected List<PublicKeyCredentialHintDto> publicKeyCredentialHintListToPublicKeyCredentialHintDtoList(List<PublicKeyCredentialHint> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialHintDto> list1 = new ArrayList<PublicKeyCredentialHintDto>( list.size() );
        for ( PublicKeyCredentialHint publicKeyCredentialHint : list ) {
            list1.add( publicKeyCredentialHintToPublicKeyCredentialHintDto( publicKeyCredentialHint ) );
        }

        return list1;
    }

    /**
     * Mirror of the map conversion above, with the same capacity rule and shared values, and with
     * replacement when two model keys convert to the same DTO key.
     */
    protected Map<WebAuthnExtensionIdentifierDto, Object> webAuthnExtensionIdentifierObjectMapToWebAuthnExtensionIdentifierDtoObjectMap(Map<WebAuthnExtensionIdentifier, Object> map) {
        if ( map == null ) {
            return null;
        }

        Map<WebAuthnExtensionIdentifierDto, Object> map1 = new LinkedHashMap<WebAuthnExtensionIdentifierDto, Object>( Math.max( (int) ( map.size() / .75f ) + 1, 16 ) );

        for ( Map.Entry<WebAuthnExtensionIdentifier, Object> entry : map.entrySet() ) {
            WebAuthnExtensionIdentifierDto key = webAuthnExtensionIdentifierMapper.toDto( entry.getKey() );
            Object value = entry.getValue();
            map1.put( key, value );
        }

        return map1;
    }
}
