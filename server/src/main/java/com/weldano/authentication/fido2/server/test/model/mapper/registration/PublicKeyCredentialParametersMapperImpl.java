/*
 * Converts one credential parameter between model and DTO by mapping its type and alg through
 * their own mappers. It then passes both to the target's two-argument constructor, type first and
 * alg second; a null source gives null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialParameters;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.dto.registration.COSEAlgorithmIdentifierDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialParametersDto;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialTypeMapper;

import org.mapstruct.factory.Mappers;

public class PublicKeyCredentialParametersMapperImpl implements PublicKeyCredentialParametersMapper {
    /**
     * Both delegates are looked up once, when this mapper is built, and reused for every call.
     */
    private final PublicKeyCredentialTypeMapper publicKeyCredentialTypeMapper = Mappers.getMapper( PublicKeyCredentialTypeMapper.class );
    private final COSEAlgorithmIdentifierMapper cOSEAlgorithmIdentifierMapper = Mappers.getMapper( COSEAlgorithmIdentifierMapper.class );

    @Override
    public PublicKeyCredentialParametersDto toDto(PublicKeyCredentialParameters model) {
        if ( model == null ) {
            return null;
        }

        // The locals start at null and are then assigned from the delegates. Whatever a delegate
        // returns, null included, reaches the constructor unchecked.
        PublicKeyCredentialTypeDto type = null;
        COSEAlgorithmIdentifierDto alg = null;

        type = publicKeyCredentialTypeMapper.toDto( model.getType() );
        alg = cOSEAlgorithmIdentifierMapper.toDto( model.getAlg() );

        PublicKeyCredentialParametersDto publicKeyCredentialParametersDto = new PublicKeyCredentialParametersDto( type, alg );

        return publicKeyCredentialParametersDto;
    }

    @Override
    public PublicKeyCredentialParameters fromDto(PublicKeyCredentialParametersDto dto) {
        if ( dto == null ) {
            return null;
        }

        PublicKeyCredentialType type = null;
        COSEAlgorithmIdentifier alg = null;

        // Same order as toDto: type is mapped before alg, and an exception from either delegate
        // propagates before any object is built.
        type = publicKeyCredentialTypeMapper.fromDto( dto.getType() );
        alg = cOSEAlgorithmIdentifierMapper.fromDto( dto.getAlg() );

        PublicKeyCredentialParameters publicKeyCredentialParameters = new PublicKeyCredentialParameters( type, alg );

        return publicKeyCredentialParameters;
    }
}
