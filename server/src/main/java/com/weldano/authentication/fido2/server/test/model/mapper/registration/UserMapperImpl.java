/*
 * Copies a user's id, name and display name between model and DTO unchanged. A null source gives
 * null, and null fields stay null.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.User;
import com.weldano.authentication.fido2.server.dto.registration.UserDto;

public class UserMapperImpl implements UserMapper {

    @Override
    public UserDto toDto(User model) {
        if ( model == null ) {
            return null;
        }

        String id = null;
        String name = null;
        String displayName = null;

        id = model.getId();
        name = model.getName();
        displayName = model.getDisplayName();

        // All three are Strings passed by position (id, name, displayName), so a reordering would
        // compile but swap values.
        UserDto userDto = new UserDto( id, name, displayName );

        return userDto;
    }

    @Override
    public User fromDto(UserDto dto) {
        if ( dto == null ) {
            return null;
        }

        String id = null;
        String name = null;
        String displayName = null;

        id = dto.getId();
        name = dto.getName();
        displayName = dto.getDisplayName();

        User user = new User( id, name, displayName );

        return user;
    }
}
