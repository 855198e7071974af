/*
 * A Bean Validation constraint for collection fields: the nested Validator copies the forbidden
 * constant names once in initialize, then checks every element of each validated collection
 * against them by Enum.name().
 */
package com.weldano.authentication.fido2.server.annotation;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Marks a collection field whose enum values named here are left out: validation fails when it
 * holds one of them. A null collection passes.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ExcludeEnums.Validator.class)
@Documented
public @interface ExcludeEnums {
    /**
     * Compared with Enum.name() exactly, so case and spelling must match the constant; a name that
     * matches no constant never rejects anything.
     */
    String[] names() default {};

    String message() default "must not contain {names}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<ExcludeEnums, Collection<?>> {
        private List<String> names;

        @Override
        public void initialize(ExcludeEnums constraintAnnotation) {
            names = Arrays.asList(constraintAnnotation.names());
        }

        @Override
        public boolean isValid(Collection<?> value, ConstraintValidatorContext context) {
            // Elements that are not enums, null elements included, always pass; with names {"A"},
            // a list holding SomeEnum.A fails while one holding the string "A" passes.
            return value == null || value.stream().noneMatch(e -> e instanceof Enum<?> en && names.contains(en.name()));
        }
    }
}
