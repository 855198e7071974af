/*
 * Composes NotEmpty and Base64UrlSafe with no validator of its own. NotEmpty adds the rejection of
 * null and "" that Base64UrlSafe alone would accept.
 */
package com.weldano.authentication.fido2.server.validator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;
import jakarta.validation.ReportAsSingleViolation;
import jakarta.validation.constraints.NotEmpty;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A credential id: present, non-empty and base64url, so null and "" fail.
 */
@NotEmpty
@Base64UrlSafe
@ReportAsSingleViolation
@Target({ElementType.FIELD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {})
@Documented
public @interface CredentialId {
    // Because of ReportAsSingleViolation, a failure in either composed constraint reports only
    // this message, not its own.
    String message() default "must be a non-empty base64url credential id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
