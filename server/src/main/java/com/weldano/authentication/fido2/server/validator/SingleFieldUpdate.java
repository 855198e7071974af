/*
 * Class-level constraint whose validator uses reflection to count the object's non-null fields and
 * passes only on a count of one; a null object passes.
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
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lombok.SneakyThrows;

/**
 * An update that sets exactly one field: of the class's own instance fields, exactly one is
 * non-null, so both none and more than one fail.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SingleFieldUpdate.Validator.class)
@Documented
public @interface SingleFieldUpdate {
    String message() default "exactly one field must be set";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<SingleFieldUpdate, Object> {
        @Override
        @SneakyThrows(IllegalAccessException.class)
        public boolean isValid(Object value, ConstraintValidatorContext context) {
            if (value == null) {
                return true;
            }
            int set = 0;
            // getDeclaredFields leaves out inherited fields, so a field declared in a superclass
            // is never counted.
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // setAccessible lets get() read private fields; @SneakyThrows rethrows any
                    // IllegalAccessException without a throws clause.
                    field.setAccessible(true);
                    // get() boxes a primitive field, so it is never null and always counts as set;
                    // e.g. fields a = null and b = "x" give set = 1 and pass.
                    set += field.get(value) != null ? 1 : 0;
                }
            }
            return set == 1;
        }
    }
}
