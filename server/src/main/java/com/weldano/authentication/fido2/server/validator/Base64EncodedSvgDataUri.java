/*
 * The nested Validator checks the prefix with a case-sensitive startsWith. It then lets
 * java.util.Base64's basic decoder judge the rest, turning the decoder's IllegalArgumentException
 * into false.
 */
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
import java.util.Base64;

/**
 * An RFC 2397 data URI "data:image/svg+xml;base64," whose payload is standard Base64. Null passes.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = Base64EncodedSvgDataUri.Validator.class)
@Documented
public @interface Base64EncodedSvgDataUri {
    String message() default "must be a base64 encoded SVG data URI";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<Base64EncodedSvgDataUri, String> {
        private static final String PREFIX = "data:image/svg+xml;base64,";

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            if (value == null) {
                return true;
            }
            if (!value.startsWith(PREFIX)) {
                return false;
            }
            try {
                // The decoded bytes are discarded, so only the encoding is checked, not whether
                // the bytes form an SVG. An empty payload decodes to zero bytes and passes. The
                // basic decoder rejects URL-safe '-' and '_' and line breaks, but accepts missing
                // '=' padding.
                Base64.getDecoder().decode(value.substring(PREFIX.length()));
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }
}
