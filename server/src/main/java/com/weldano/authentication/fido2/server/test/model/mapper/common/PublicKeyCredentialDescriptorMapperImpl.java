/*
 * Implements the descriptor conversion field by field. The id is copied as is, the type goes
 * through the type mapper, and the transport list is rebuilt one element at a time through the
 * transport mapper. Both directions take the same steps and build the target with a constructor
 * that takes type, id and transports in that order. A null descriptor maps to null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;

import java.util.ArrayList;
import java.util.List;

import org.mapstruct.factory.Mappers;

public class PublicKeyCredentialDescriptorMapperImpl implements PublicKeyCredentialDescriptorMapper {

    /**
     * Each instance gets its helper mappers once through Mappers.getMapper, which creates the
     * matching Impl classes whose only behaviour is the interfaces' default methods.
     */
    private final PublicKeyCredentialTypeMapper publicKeyCredentialTypeMapper = Mappers.getMapper(PublicKeyCredentialTypeMapper.class);
    private final AuthenticatorTransportMapper authenticatorTransportMapper = Mappers.getMapper(AuthenticatorTransportMapper.class);


    @Override
    public PublicKeyCredentialDescriptor fromDto(PublicKeyCredentialDescriptorDto dto) {
        if ( dto == null ) {
            return null;
        }

        List<AuthenticatorTransport> transports = null;
        PublicKeyCredentialType type = null;
        String id = null;

        // A null transport list stays null rather than becoming empty, while a list such as one
        // with two entries yields a new two-entry list.
        transports = authenticatorTransportDtoListToAuthenticatorTransportList( dto.getTransports() );
        type = publicKeyCredentialTypeMapper.fromDto(dto.getType());
        id = dto.getId();

        // The arguments go in the order type, id, transports, and that order must match the
        // constructor's parameters.
        PublicKeyCredentialDescriptor publicKeyCredentialDescriptor = new PublicKeyCredentialDescriptor( type, id, transports );

        return publicKeyCredentialDescriptor;
    }

    @Override
    public PublicKeyCredentialDescriptorDto toDto(PublicKeyCredentialDescriptor model) {
        if ( model == null ) {
            return null;
        }

        List<AuthenticatorTransportDto> transports = null;
        PublicKeyCredentialTypeDto type = null;
        String id = null;

        // These steps are fromDto in reverse. A null model type gives a null DTO type because the
        // type mapper passes null through.
        transports = authenticatorTransportListToAuthenticatorTransportDtoList( model.getTransports() );
        type = publicKeyCredentialTypeMapper.toDto(model.getType());
        id = model.getId();

        PublicKeyCredentialDescriptorDto publicKeyCredentialDescriptorDto = new PublicKeyCredentialDescriptorDto( type, id, transports );

        return publicKeyCredentialDescriptorDto;
    }

    /**
     * Returns null for a null list. Otherwise it returns a new list of the same length and order,
     * presized to the source size.
     */
    protected List<AuthenticatorTransport> authenticatorTransportDtoListToAuthenticatorTransportList(List<AuthenticatorTransportDto> list) {
        if ( list == null ) {
            return null;
        }

        List<AuthenticatorTransport> list1 = new ArrayList<AuthenticatorTransport>( list.size() );
        for ( AuthenticatorTransportDto authenticatorTransportDto : list ) {
            // Null elements are not skipped: a three-element source with a null in the middle
            // yields three elements with null in the middle.
            list1.add( authenticatorTransportMapper.fromDto(authenticatorTransportDto) );
        }

        return list1;
    }

    /**
     * This is the model-to-DTO counterpart of the list helper above. It keeps the source's length
     * and order and returns null for a null list.
     */
    protected List<AuthenticatorTransportDto> authenticatorTransportListToAuthenticatorTransportDtoList(List<AuthenticatorTransport> list) {
        if ( list == null ) {
            return null;
        }

        List<AuthenticatorTransportDto> list1 = new ArrayList<AuthenticatorTransportDto>( list.size() );
        for ( AuthenticatorTransport authenticatorTransport : list ) {
            list1.add( authenticatorTransportMapper.toDto(authenticatorTransport) );
        }

        return list1;
    }
}
