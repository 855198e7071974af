/*
 * Builds a random test user from fake name and email data, with an id derived from the email.
 */
package com.weldano.authentication.fido2.server.test.common.util;

import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.dto.registration.UserDto;

import java.util.Base64;

import net.datafaker.Faker;

public class UserUtil {

    private UserUtil() {}

    public static UserDto generate() {
        Faker faker = new Faker();
        String displayName = faker.name().fullName();
        String username = faker.internet().emailAddress();
        // The id is the URL-safe, unpadded Base64 of the username's hash, so it depends only on
        // the generated email.
        String userId = Base64.getUrlEncoder().withoutPadding().encodeToString(HashUtil.getHash(username));
        return new UserDto(userId, username, displayName);
    }
}
