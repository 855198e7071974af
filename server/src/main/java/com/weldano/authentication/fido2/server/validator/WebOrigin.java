/*
 * Field constraint whose validator matches scheme, host and optional port by regex, then applies
 * RpId's domain rule to the https host and a range check to the port; Origin reuses isWebOrigin.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A serialised web origin of a secure context: "https://" host [":" port], or http on localhost;
 * no path, query or trailing slash. Null passes.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = WebOrigin.Validator.class)
@Documented
public @interface WebOrigin {
    String message() default "must be a web origin";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<WebOrigin, String> {
        /**
         * Group 2 takes everything up to a colon, so a path lands in it and isDomain rejects it;
         * [1-9] rules out port 0 and leading zeros.
         */
        private static final Pattern WEB_ORIGIN = Pattern.compile("(https://([^:]+)|http://localhost)(:[1-9][0-9]{0,4})?");

        static boolean isWebOrigin(String value) {
            Matcher matcher = WEB_ORIGIN.matcher(value);
            return matcher.matches() && (matcher.group(2) == null || RpId.Validator.isDomain(matcher.group(2)))
                    && (matcher.group(3) == null || Integer.parseInt(matcher.group(3).substring(1)) <= 65535);
        }

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            return value == null || isWebOrigin(value);
        }
    }
}
