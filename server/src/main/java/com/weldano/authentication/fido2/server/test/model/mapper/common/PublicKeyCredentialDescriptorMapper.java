/*
 * Declares the conversion between credential descriptor DTOs and models. The uses list brings in
 * the type and transport mappers for the nested fields, and
 * PublicKeyCredentialDescriptorMapperImpl supplies the body.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDescriptorDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper(uses = {PublicKeyCredentialTypeMapper.class, AuthenticatorTransportMapper.class})
public interface PublicKeyCredentialDescriptorMapper
        extends ModelMapper<PublicKeyCredentialDescriptorDto, PublicKeyCredentialDescriptor> {
}
