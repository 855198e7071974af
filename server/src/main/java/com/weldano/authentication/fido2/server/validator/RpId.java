package com.weldano.authentication.fido2.server.validator;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.regex.Pattern;

/**
 * A WebAuthn RP ID: a lower-case domain such as "login.example.com" or "localhost", without scheme,
 * port or path. The last label starts with a letter, so an IP address fails. Null passes.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = RpId.Validator.class)
@Documented
public @interface RpId {
    String message() default "must be a valid RP ID";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<RpId, String> {
        private static final Pattern DOMAIN = Pattern.compile(
                "([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)*[a-z]([a-z0-9-]{0,61}[a-z0-9])?");

        static boolean isDomain(String value) {
            // 253 is the longest textual domain name, and the length test runs before the regex.
            return value.length() <= 253 && DOMAIN.matcher(value).matches();
        }

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            return value == null || isDomain(value);
        }
    }
}
