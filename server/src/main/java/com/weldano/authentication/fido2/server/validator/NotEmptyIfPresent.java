/*
 * Lets a field be omitted while still rejecting an explicitly empty collection, a case NotEmpty
 * cannot express because it also rejects null.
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
 * A null collection passes; a present one must hold at least one element.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NotEmptyIfPresent.Validator.class)
@Documented
public @interface NotEmptyIfPresent {
    String message() default "must not be empty if present";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Typed on Collection<?>, so it applies to a collection of any element type; the elements
     * themselves are not inspected.
     */
    class Validator implements ConstraintValidator<NotEmptyIfPresent, Collection<?>> {
        @Override
        public boolean isValid(Collection<?> value, ConstraintValidatorContext context) {
            // Only the size counts, so a collection holding a single null element is non-empty and
            // passes.
            return value == null || !value.isEmpty();
        }
    }
}
