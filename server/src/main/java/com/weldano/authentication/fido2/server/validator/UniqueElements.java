/*
 * Field constraint on a collection, checked by copying it into a HashSet and comparing sizes.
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
import java.util.HashSet;

/**
 * No two elements are equal; a null collection passes.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UniqueElements.Validator.class)
@Documented
public @interface UniqueElements {
    String message() default "must not contain duplicates";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<UniqueElements, Collection<?>> {
        @Override
        public boolean isValid(Collection<?> value, ConstraintValidatorContext context) {
            // The HashSet keeps one element per equals/hashCode class, so [a, b, a] gives 2
            // against 3 and fails; two nulls count as duplicates, while two byte arrays with equal
            // contents count as distinct because arrays compare by identity.
            return value == null || new HashSet<>(value).size() == value.size();
        }
    }
}
