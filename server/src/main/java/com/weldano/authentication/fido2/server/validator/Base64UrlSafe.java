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
 * Unpadded base64url (RFC 4648 §5) that decodes; null and "" pass, presence is left to NotEmpty.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = Base64UrlSafe.Validator.class)
@Documented
public @interface Base64UrlSafe {
    String message() default "must be unpadded base64url";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<Base64UrlSafe, String> {
        /**
         * There is no '=' in the alphabet, so padded input fails, as do '+' and '/' from standard
         * Base64.
         */
        private static final Pattern ALPHABET = Pattern.compile("[A-Za-z0-9_-]*");

        /**
         * A length of 4n+1 leaves six bits that make no byte, so it cannot be decoded.
         */
        static boolean isBase64UrlSafe(String value) {
            // Example: "AA" (2 chars, one byte) and "AAAA" (4 chars) pass, while "AAAAA" (5 chars,
            // 5 % 4 == 1) fails.
            return ALPHABET.matcher(value).matches() && value.length() % 4 != 1;
        }

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            return value == null || isBase64UrlSafe(value);
        }
    }
}
