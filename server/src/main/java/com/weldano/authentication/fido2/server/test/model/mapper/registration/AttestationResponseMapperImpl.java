/*
 * Converts attestation responses between DTO and model. It copies the clientDataJSON and
 * attestationObject strings and converts the transports list element by element through
 * AuthenticatorTransportMapper. Each direction returns null for null input. The list helpers build
 * new lists rather than reusing the source list.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.dto.common.AuthenticatorTransportDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.test.model.mapper.common.AuthenticatorTransportMapper;

import java.util.ArrayList;
import java.util.List;

import org.mapstruct.factory.Mappers;

public class AttestationResponseMapperImpl implements AttestationResponseMapper {
    /**
     * Looked up through the MapStruct factory and used only by the two list helpers below.
     */
    private final AuthenticatorTransportMapper authenticatorTransportMapper = Mappers.getMapper( AuthenticatorTransportMapper.class );

    @Override
    public AuthenticatorAttestationResponse fromDto(AttestationResponseDto dto) {
        if ( dto == null ) {
            return null;
        }

        List<AuthenticatorTransport> transports = null;
        String clientDataJSON = null;
        String attestationObject = null;

        transports = authenticatorTransportDtoListToAuthenticatorTransportList( dto.getTransports() );
        clientDataJSON = dto.getClientDataJSON();
        attestationObject = dto.getAttestationObject();

        // The constructor takes clientDataJSON, then attestationObject, then transports. Both
        // strings are String, so passing them in swapped order would still compile.
        AuthenticatorAttestationResponse authenticatorAttestationResponse = new AuthenticatorAttestationResponse( clientDataJSON, attestationObject, transports );

        return authenticatorAttestationResponse;
    }

    @Override
    public AttestationResponseDto toDto(AuthenticatorAttestationResponse model) {
        if ( model == null ) {
            return null;
        }

        List<AuthenticatorTransportDto> transports = null;
        String clientDataJSON = null;
        String attestationObject = null;

        transports = authenticatorTransportListToAuthenticatorTransportDtoList( model.getTransports() );
        clientDataJSON = model.getClientDataJSON();
        attestationObject = model.getAttestationObject();

        AttestationResponseDto attestationResponseDto = new AttestationResponseDto( clientDataJSON, attestationObject, transports );

        return attestationResponseDto;
    }

    /**
     * A null list maps to null rather than to an empty list, and an empty list maps to a new empty
     * list. The new list is sized to match the source, and elements keep their order: for a
     * two-element list, the result holds the two converted entries in the same positions.
     */
    protected List<AuthenticatorTransport> authenticatorTransportDtoListToAuthenticatorTransportList(List<AuthenticatorTransportDto> list) {
        if ( list == null ) {
            return null;
        }

        List<AuthenticatorTransport> list1 = new ArrayList<AuthenticatorTransport>( list.size() );
        for ( AuthenticatorTransportDto authenticatorTransportDto : list ) {
            list1.add( authenticatorTransportMapper.fromDto( authenticatorTransportDto ) );
        }

        return list1;
    }

    /**
     * Follows the same null, empty and ordering rules as the DTO-to-model helper, in the other
     * direction.
     */
    protected List<AuthenticatorTransportDto> authenticatorTransportListToAuthenticatorTransportDtoList(List<AuthenticatorTransport> list) {
        if ( list == null ) {
            return null;
        }

        List<AuthenticatorTransportDto> list1 = new ArrayList<AuthenticatorTransportDto>( list.size() );
        for ( AuthenticatorTransport authenticatorTransport : list ) {
            list1.add( authenticatorTransportMapper.toDto( authenticatorTransport ) );
        }

        return list1;
    }
}
