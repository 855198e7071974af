/*
 * Declares the assertion credential mapper as a MapStruct mapper. MapStruct generates its
 * implementation, and the uses attribute makes that implementation hand the nested response to
 * AssertionResponseMapper instead of copying it field by field.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.authentication;

import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.dto.authentication.AssertionResponseDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper(uses = AssertionResponseMapper.class)
public interface AssertionPublicKeyCredentialMapper extends
	ModelMapper<
		PublicKeyCredentialDto<AssertionResponseDto>,
		PublicKeyCredential<AuthenticatorAssertionResponse>> {

}
