/*
 * Declares the user conversion; the id, name and display-name copy lives in UserMapperImpl.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.dto.registration.UserDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper
public interface UserMapper extends ModelMapper<UserDto, User> {
}
