/*
 * Declares the two-way conversion for one credential parameter entry, a type paired with an
 * algorithm, by inheriting toDto and fromDto from ModelMapper.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialParameters;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialParametersDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialTypeMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names the mappers that convert the type and alg fields.
 */
@Mapper(uses = {PublicKeyCredentialTypeMapper.class, COSEAlgorithmIdentifierMapper.class})
public interface PublicKeyCredentialParametersMapper
        extends ModelMapper<PublicKeyCredentialParametersDto, PublicKeyCredentialParameters> {
}
