/*
 * Runs the per-string check from Base64UrlSafe.Validator over every element of a String
 * collection, so both constraints share one alphabet and length rule.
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
import java.util.Collection;

/**
 * Every element is non-null and passes Base64UrlSafe; a null or empty collection passes.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = Base64UrlSafeCollection.Validator.class)
@Documented
public @interface Base64UrlSafeCollection {
    String message() default "every element must be unpadded base64url";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<Base64UrlSafeCollection, Collection<String>> {
        @Override
        public boolean isValid(Collection<String> value, ConstraintValidatorContext context) {
            // Unlike Base64UrlSafe on a single field, a null element fails here. An empty-string
            // element still passes (length 0, remainder 0). allMatch is true for an empty
            // collection and stops at the first bad element.
            return value == null || value.stream().allMatch(e -> e != null && Base64UrlSafe.Validator.isBase64UrlSafe(e));
        }
    }
}
