package com.weldano.authentication.fido2.server.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose enum values named here are left out; the handling lives wherever this
 * annotation is read at runtime.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExcludeEnums {
    /**
     * Names of the enum constants to exclude; an empty array excludes none.
     */
    String[] names() default {};
}
