/*
 * Bean Validation constraint for a String origin, checked by a nested validator that accepts a
 * value if it is a web origin under WebOrigin's rules or, failing that, matches the Android
 * key-hash form.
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
import java.util.regex.Pattern;

/**
 * An origin an RP accepts in clientDataJSON: a WebOrigin, or an Android app origin
 * "android:apk-key-hash:" followed by the base64url signing-certificate hash. Null passes.
 */
@Target({ElementType.FIELD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = Origin.Validator.class)
@Documented
public @interface Origin {
    String message() default "must be an origin";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<Origin, String> {
        /**
         * The suffix must be one or more base64url characters with no '=' padding, so a padded
         * hash or an empty suffix fails; matches() requires the whole string to fit.
         */
        private static final Pattern APK_KEY_HASH = Pattern.compile("android:apk-key-hash:[A-Za-z0-9_-]+");

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            return value == null || WebOrigin.Validator.isWebOrigin(value) || APK_KEY_HASH.matcher(value).matches();
        }
    }
}
