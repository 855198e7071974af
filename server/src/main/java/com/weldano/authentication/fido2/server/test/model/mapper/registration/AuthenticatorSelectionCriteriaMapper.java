/*
 * Declares the mapping between authenticator selection criteria in DTO and model form, handing
 * attachment, resident key and user verification to their own mappers. The model's
 * requireResidentKey flag has no DTO field of that name, so fromDto fills it from residentKey.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorSelectionCriteria;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorSelectionCriteriaDto;
import com.weldano.authentication.fido2.server.dto.registration.ResidentKeyRequirementDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.AuthenticatorAttachmentMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.UserVerificationRequirementMapper;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

/**
 * IGNORE stops properties of the target type that have no source from being reported as unmapped.
 */
@Mapper(
        uses = {
            AuthenticatorAttachmentMapper.class,
            ResidentKeyRequirementMapper.class,
            UserVerificationRequirementMapper.class
        },
        unmappedTargetPolicy = ReportingPolicy.IGNORE
)
public interface AuthenticatorSelectionCriteriaMapper extends ModelMapper<AuthenticatorSelectionCriteriaDto, AuthenticatorSelectionCriteria> {

    @Override
    @Mapping(target = "requireResidentKey", source = "residentKey")
    AuthenticatorSelectionCriteria fromDto(AuthenticatorSelectionCriteriaDto dto);

    // Any value other than REQUIRED, null included, yields false. For example, REQUIRED gives true
    // and a null residentKey gives false.
    default boolean mapRequireResidentKey(ResidentKeyRequirementDto value) {
        return value == ResidentKeyRequirementDto.REQUIRED;
    }

}
