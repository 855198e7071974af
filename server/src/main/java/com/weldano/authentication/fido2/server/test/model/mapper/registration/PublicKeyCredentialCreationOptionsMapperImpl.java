/*
 * Converts WebAuthn credential creation options between the core model and the DTO layer. toDto
 * and fromDto each start a fresh builder and send the relying party, user, authenticator selection
 * and attestation preference through their own mappers. They run lists and the extension map
 * through the protected helpers below, and copy the challenge and timeout across directly. The two
 * directions mirror each other and share only the final mapper fields, which no method writes, so
 * calls may come in any order.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialHint;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialParameters;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.WebAuthnExtensionIdentifierDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialCreationOptionsDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialParametersDto;
import com.weldano.authentication.fido2.server.test.model.mapper.common.AttestationFormatIdentifierMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialDescriptorMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialHintMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.WebAuthnExtensionIdentifierMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mapstruct.factory.Mappers;

/**
 * Builds creation options in both directions through the builders; lists and the extension map
 * are converted element by element, and a null list or map stays null.
 */
public class PublicKeyCredentialCreationOptionsMapperImpl implements PublicKeyCredentialCreationOptionsMapper {

    /**
     * Each delegate is resolved once at construction through Mappers.getMapper, which instantiates
     * the class named after the interface with an Impl suffix. The relying-party and user
     * delegates are therefore RelyingPartyMapperImpl and UserMapperImpl, which return null for
     * null.
     */
    private final RelyingPartyMapper relyingPartyMapper = Mappers.getMapper( RelyingPartyMapper.class );
    private final UserMapper userMapper = Mappers.getMapper( UserMapper.class );
    private final PublicKeyCredentialParametersMapper publicKeyCredentialParametersMapper = Mappers.getMapper( PublicKeyCredentialParametersMapper.class );
    private final PublicKeyCredentialDescriptorMapper publicKeyCredentialDescriptorMapper = Mappers.getMapper( PublicKeyCredentialDescriptorMapper.class );
    private final AuthenticatorSelectionCriteriaMapper authenticatorSelectionCriteriaMapper = Mappers.getMapper( AuthenticatorSelectionCriteriaMapper.class );
    private final AttestationConveyancePreferenceMapper attestationConveyancePreferenceMapper = Mappers.getMapper( AttestationConveyancePreferenceMapper.class );
    private final PublicKeyCredentialHintMapper publicKeyCredentialHintMapper = Mappers.getMapper( PublicKeyCredentialHintMapper.class );
    private final AttestationFormatIdentifierMapper attestationFormatIdentifierMapper = Mappers.getMapper( AttestationFormatIdentifierMapper.class );
    private final WebAuthnExtensionIdentifierMapper webAuthnExtensionIdentifierMapper = Mappers.getMapper( WebAuthnExtensionIdentifierMapper.class );

    /**
     * A null model gives null. Otherwise every DTO field is set in one pass, so a model missing
     * its rp or user produces a DTO with a null rp or user rather than an error.
     */
    @Override
    public PublicKeyCredentialCreationOptionsDto toDto(PublicKeyCredentialCreationOptions model) {
        if ( model == null ) {
            return null;
        }

        // Fields are collected on the builder and the DTO only comes into being at build(), so an
        // exception from any nested mapper leaves no half-filled DTO behind.
        PublicKeyCredentialCreationOptionsDto.PublicKeyCredentialCreationOptionsDtoBuilder publicKeyCredentialCreationOptionsDto = PublicKeyCredentialCreationOptionsDto.builder();

        publicKeyCredentialCreationOptionsDto.rp( relyingPartyMapper.toDto( model.getRp() ) );
        publicKeyCredentialCreationOptionsDto.user( userMapper.toDto( model.getUser() ) );
        // The challenge goes across without conversion, so the model and DTO must declare a
        // compatible type for it.
        publicKeyCredentialCreationOptionsDto.challenge( model.getChallenge() );
        publicKeyCredentialCreationOptionsDto.pubKeyCredParams( publicKeyCredentialParametersListToPublicKeyCredentialParametersDtoList( model.getPubKeyCredParams() ) );
        // No null guard is needed in this direction because the model's primitive timeout is
        // boxed. A DTO with a null timeout therefore comes back from a fromDto then toDto round
        // trip as 0, not null.
        publicKeyCredentialCreationOptionsDto.timeout( model.getTimeout() );
        publicKeyCredentialCreationOptionsDto.excludeCredentials( publicKeyCredentialDescriptorListToPublicKeyCredentialDescriptorDtoList( model.getExcludeCredentials() ) );
        publicKeyCredentialCreationOptionsDto.authenticatorSelection( authenticatorSelectionCriteriaMapper.toDto( model.getAuthenticatorSelection() ) );
        publicKeyCredentialCreationOptionsDto.attestation( attestationConveyancePreferenceMapper.toDto( model.getAttestation() ) );
        publicKeyCredentialCreationOptionsDto.hints( publicKeyCredentialHintListToPublicKeyCredentialHintDtoList( model.getHints() ) );
        publicKeyCredentialCreationOptionsDto.attestationFormats( attestationFormatIdentifierListToAttestationFormatIdentifierDtoList( model.getAttestationFormats() ) );
        publicKeyCredentialCreationOptionsDto.extensions( webAuthnExtensionIdentifierObjectMapToWebAuthnExtensionIdentifierDtoObjectMap( model.getExtensions() ) );

        return publicKeyCredentialCreationOptionsDto.build();
    }

    /**
     * Mirror of toDto that reuses the same delegate fields in reverse. A null DTO gives null, and
     * a null rp or user DTO comes back as a null rp or user on the model.
     */
    @Override
    public PublicKeyCredentialCreationOptions fromDto(PublicKeyCredentialCreationOptionsDto dto) {
        if ( dto == null ) {
            return null;
        }

        PublicKeyCredentialCreationOptions.PublicKeyCredentialCreationOptionsBuilder publicKeyCredentialCreationOptions = PublicKeyCredentialCreationOptions.builder();

        publicKeyCredentialCreationOptions.rp( relyingPartyMapper.fromDto( dto.getRp() ) );
        publicKeyCredentialCreationOptions.user( userMapper.fromDto( dto.getUser() ) );
        publicKeyCredentialCreationOptions.challenge( dto.getChallenge() );
        publicKeyCredentialCreationOptions.pubKeyCredParams( publicKeyCredentialParametersDtoListToPublicKeyCredentialParametersList( dto.getPubKeyCredParams() ) );
        // The model's timeout is primitive, so a null timeout is skipped and the builder keeps 0.
        if ( dto.getTimeout() != null ) {
            publicKeyCredentialCreationOptions.timeout( dto.getTimeout() );
        }
        publicKeyCredentialCreationOptions.excludeCredentials( publicKeyCredentialDescriptorDtoListToPublicKeyCredentialDescriptorList( dto.getExcludeCredentials() ) );
        publicKeyCredentialCreationOptions.authenticatorSelection( authenticatorSelectionCriteriaMapper.fromDto( dto.getAuthenticatorSelection() ) );
        publicKeyCredentialCreationOptions.attestation( attestationConveyancePreferenceMapper.fromDto( dto.getAttestation() ) );
        publicKeyCredentialCreationOptions.hints( publicKeyCredentialHintDtoListToPublicKeyCredentialHintList( dto.getHints() ) );
        publicKeyCredentialCreationOptions.attestationFormats( attestationFormatIdentifierDtoListToAttestationFormatIdentifierList( dto.getAttestationFormats() ) );
        publicKeyCredentialCreationOptions.extensions( webAuthnExtensionIdentifierDtoObjectMapToWebAuthnExtensionIdentifierObjectMap( dto.getExtensions() ) );

        return publicKeyCredentialCreationOptions.build();
    }

    /**
     * Sizing the ArrayList to the source avoids growth while it fills. Elements go through the
     * element mapper in source order, so index i of the result matches index i of the input, and
     * an empty source yields an empty, non-null list. A null element becomes whatever
     * PublicKeyCredentialParametersMapperImpl returns for null, which is null.
     */
    protected List<PublicKeyCredentialParametersDto> publicKeyCredentialParametersListToPublicKeyCredentialParametersDtoList(List<PublicKeyCredentialParameters> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialParametersDto> list1 = new ArrayList<PublicKeyCredentialParametersDto>( list.size() );
        for ( PublicKeyCredentialParameters publicKeyCredentialParameters : list ) {
            list1.add( publicKeyCredentialParametersMapper.toDto( publicKeyCredentialParameters ) );
        }

        return list1;
    }

    /**
     * Same shape as the helper above; how a null descriptor element is handled is left to the
     * descriptor mapper.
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

    /**
     * Hints, and attestation formats below, follow the same pattern. An empty list stays empty
     * rather than turning into null, so the DTO keeps the difference between an absent list and an
     * empty one.
     */
    protected List<PublicKeyCredentialHintDto> publicKeyCredentialHintListToPublicKeyCredentialHintDtoList(List<PublicKeyCredentialHint> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialHintDto> list1 = new ArrayList<PublicKeyCredentialHintDto>( list.size() );
        for ( PublicKeyCredentialHint publicKeyCredentialHint : list ) {
            list1.add( publicKeyCredentialHintMapper.toDto( publicKeyCredentialHint ) );
        }

        return list1;
    }

    protected List<AttestationFormatIdentifierDto> attestationFormatIdentifierListToAttestationFormatIdentifierDtoList(List<AttestationFormatIdentifier> list) {
        if ( list == null ) {
            return null;
        }

        List<AttestationFormatIdentifierDto> list1 = new ArrayList<AttestationFormatIdentifierDto>( list.size() );
        for ( AttestationFormatIdentifier attestationFormatIdentifier : list ) {
            list1.add( attestationFormatIdentifierMapper.toDto( attestationFormatIdentifier ) );
        }

        return list1;
    }

    /**
     * Only keys are converted. Each value is put into the new map as the same object reference the
     * source held, so a nested extension value changed later is seen through both the model and
     * the DTO.
     */
    protected Map<WebAuthnExtensionIdentifierDto, Object> webAuthnExtensionIdentifierObjectMapToWebAuthnExtensionIdentifierDtoObjectMap(Map<WebAuthnExtensionIdentifier, Object> map) {
        if ( map == null ) {
            return null;
        }

        // The capacity keeps the map from rehashing while it fills at the default 0.75 load
        // factor, with 16 as the floor. For example, 3 entries give (int)(3/0.75)+1 = 5, raised to
        // 16, and 24 entries give 33. LinkedHashMap keeps the source's iteration order.
        Map<WebAuthnExtensionIdentifierDto, Object> map1 = new LinkedHashMap<WebAuthnExtensionIdentifierDto, Object>( Math.max( (int) ( map.size() / .75f ) + 1, 16 ) );

        for ( Map.Entry<WebAuthnExtensionIdentifier, Object> entry : map.entrySet() ) {
            WebAuthnExtensionIdentifierDto key = webAuthnExtensionIdentifierMapper.toDto( entry.getKey() );
            Object value = entry.getValue();
            // If the key mapper sends two source keys to the same target key, the later put
            // replaces the earlier entry, so the result can hold fewer entries than the source.
            map1.put( key, value );
        }

        return map1;
    }

    /**
     * Reverse of the model-to-DTO list helpers, with the same sizing, order and empty-list
     * behaviour. Each element goes through fromDto, and a null element comes back as null from
     * PublicKeyCredentialParametersMapperImpl.
     */
    protected List<PublicKeyCredentialParameters> publicKeyCredentialParametersDtoListToPublicKeyCredentialParametersList(List<PublicKeyCredentialParametersDto> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialParameters> list1 = new ArrayList<PublicKeyCredentialParameters>( list.size() );
        for ( PublicKeyCredentialParametersDto publicKeyCredentialParametersDto : list ) {
            list1.add( publicKeyCredentialParametersMapper.fromDto( publicKeyCredentialParametersDto ) );
        }

        return list1;
    }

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

    protected List<PublicKeyCredentialHint> publicKeyCredentialHintDtoListToPublicKeyCredentialHintList(List<PublicKeyCredentialHintDto> list) {
        if ( list == null ) {
            return null;
        }

        List<PublicKeyCredentialHint> list1 = new ArrayList<PublicKeyCredentialHint>( list.size() );
        for ( PublicKeyCredentialHintDto publicKeyCredentialHintDto : list ) {
            list1.add( publicKeyCredentialHintMapper.fromDto( publicKeyCredentialHintDto ) );
        }

        return list1;
    }

    protected List<AttestationFormatIdentifier> attestationFormatIdentifierDtoListToAttestationFormatIdentifierList(List<AttestationFormatIdentifierDto> list) {
        if ( list == null ) {
            return null;
        }

        List<AttestationFormatIdentifier> list1 = new ArrayList<AttestationFormatIdentifier>( list.size() );
        for ( AttestationFormatIdentifierDto attestationFormatIdentifierDto : list ) {
            list1.add( attestationFormatIdentifierMapper.fromDto( attestationFormatIdentifierDto ) );
        }

        return list1;
    }

    /**
     * Reverse of the key conversion above: the same order and duplicate-key overwrite apply, and
     * values again keep their references.
     */
    protected Map<WebAuthnExtensionIdentifier, Object> webAuthnExtensionIdentifierDtoObjectMapToWebAuthnExtensionIdentifierObjectMap(Map<WebAuthnExtensionIdentifierDto, Object> map) {
        if ( map == null ) {
            return null;
        }

        // Same capacity rule as the forward map; for example, 12 entries give (int)(12/0.75)+1 =
        // 17.
        Map<WebAuthnExtensionIdentifier, Object> map1 = new LinkedHashMap<WebAuthnExtensionIdentifier, Object>( Math.max( (int) ( map.size() / .75f ) + 1, 16 ) );

        for ( Map.Entry<WebAuthnExtensionIdentifierDto, Object> entry : map.entrySet() ) {
            WebAuthnExtensionIdentifier key = webAuthnExtensionIdentifierMapper.fromDto( entry.getKey() );
            Object value = entry.getValue();
            map1.put( key, value );
        }

        return map1;
    }
}
