/*
 * Empty: both conversions are the interface's default methods.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

public class ResidentKeyRequirementMapperImpl implements ResidentKeyRequirementMapper {
}
