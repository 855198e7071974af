/*
 * Field constraint on a Boolean whose validator rejects only an explicit false.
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

/**
 * Null and true pass; false fails.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TrueIfPresent.Validator.class)
@Documented
public @interface TrueIfPresent {
    String message() default "must be true if present";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<TrueIfPresent, Boolean> {
        @Override
        public boolean isValid(Boolean value, ConstraintValidatorContext context) {
            // The null check comes first so value is unboxed only when non-null; in the other
            // order an absent field would throw NullPointerException.
            return value == null || value;
        }
    }
}
