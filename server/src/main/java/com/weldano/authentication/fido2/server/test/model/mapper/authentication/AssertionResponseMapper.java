/*
 * Declares the MapStruct contract converting the authenticator assertion response between DTO and
 * model; its implementation copies the four string fields both ways.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.authentication;

import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.dto.authentication.AssertionResponseDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface AssertionResponseMapper extends ModelMapper<AssertionResponseDto, AuthenticatorAssertionResponse> {

}
