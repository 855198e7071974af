/*
 * Checks that PolicyInfoDto's acceptable attestation types reject COMPOUND while BASIC and NONE
 * pass, using the default Bean Validation factory.
 */
package com.weldano.authentication.fido2.server.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;

import jakarta.validation.Validation;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ExcludeEnumsTest {

    @Test
    void rejectsCompound() {
        var validator = Validation.buildDefaultValidatorFactory().getValidator();
        assertEquals(Set.of(), validator.validate(policy(Set.of(AttestationTypeDto.BASIC, AttestationTypeDto.NONE))));
        // Only the types set differs from the passing call, so the single violation and its
        // property path pin the failure on that field.
        var violations = validator.validate(policy(Set.of(AttestationTypeDto.BASIC, AttestationTypeDto.COMPOUND)));
        assertEquals(1, violations.size());
        assertEquals("acceptableAttestationTypes", violations.iterator().next().getPropertyPath().toString());
    }

    private static PolicyInfoDto policy(Set<AttestationTypeDto> types) {
        return new PolicyInfoDto(null, null, null, null, types);
    }
}
