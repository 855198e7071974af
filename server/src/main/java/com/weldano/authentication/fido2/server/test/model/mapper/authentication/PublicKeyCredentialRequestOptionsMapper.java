/*
 * Declares the MapStruct contract for request options between DTO and model. The uses list names
 * helper mappers the generated implementation can delegate to, such as those for descriptors, user
 * verification and extension keys. Conversions without a listed helper, like hints, are generated
 * inline.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.authentication;

import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.dto.authentication.PublicKeyCredentialRequestOptionsDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialDescriptorMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.UserVerificationRequirementMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.WebAuthnExtensionIdentifierMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.registration.AttestationConveyancePreferenceMapper;

import org.mapstruct.Mapper;

@Mapper(uses = {
	PublicKeyCredentialDescriptorMapper.class,
	UserVerificationRequirementMapper.class,
	AttestationConveyancePreferenceMapper.class,
	WebAuthnExtensionIdentifierMapper.class
})
public interface PublicKeyCredentialRequestOptionsMapper extends
	ModelMapper<PublicKeyCredentialRequestOptionsDto, PublicKeyCredentialRequestOptions> {

}
