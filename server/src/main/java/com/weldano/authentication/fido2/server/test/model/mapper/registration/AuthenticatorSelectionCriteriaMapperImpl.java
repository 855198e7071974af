/*
 * Converts authenticator selection criteria between DTO and model using three nested mappers, one
 * for each enum-valued field. The model is assembled through its builder. The interface's default
 * mapRequireResidentKey method derives requireResidentKey from the DTO's residentKey, so the model
 * ends up holding both the enum and the derived flag.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorSelectionCriteria;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorSelectionCriteriaDto;
import com.weldano.authentication.fido2.server.dto.registration.ResidentKeyRequirementDto;
import com.weldano.authentication.fido2.server.test.model.mapper.common.AuthenticatorAttachmentMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.UserVerificationRequirementMapper;

import org.mapstruct.factory.Mappers;

public class AuthenticatorSelectionCriteriaMapperImpl implements AuthenticatorSelectionCriteriaMapper {
    /**
     * Each nested mapper is a separate instance obtained through the MapStruct factory by its
     * interface type.
     */
    private final AuthenticatorAttachmentMapper authenticatorAttachmentMapper = Mappers.getMapper( AuthenticatorAttachmentMapper.class );
    private final ResidentKeyRequirementMapper residentKeyRequirementMapper = Mappers.getMapper( ResidentKeyRequirementMapper.class );
    private final UserVerificationRequirementMapper userVerificationRequirementMapper = Mappers.getMapper( UserVerificationRequirementMapper.class );

    @Override
    public AuthenticatorSelectionCriteriaDto toDto(AuthenticatorSelectionCriteria model) {
        // The DTO constructor takes only attachment, resident key and user verification, so
        // requireResidentKey is not carried back to the DTO.
        if ( model == null ) {
            return null;
        }

        AuthenticatorAttachmentDto authenticatorAttachment = null;
        ResidentKeyRequirementDto residentKey = null;
        UserVerificationRequirementDto userVerification = null;

        authenticatorAttachment = authenticatorAttachmentMapper.toDto( model.getAuthenticatorAttachment() );
        residentKey = residentKeyRequirementMapper.toDto( model.getResidentKey() );
        userVerification = userVerificationRequirementMapper.toDto( model.getUserVerification() );

        AuthenticatorSelectionCriteriaDto authenticatorSelectionCriteriaDto = new AuthenticatorSelectionCriteriaDto( authenticatorAttachment, residentKey, userVerification );

        return authenticatorSelectionCriteriaDto;
    }

    @Override
    public AuthenticatorSelectionCriteria fromDto(AuthenticatorSelectionCriteriaDto dto) {
        if ( dto == null ) {
            return null;
        }

        AuthenticatorSelectionCriteria.AuthenticatorSelectionCriteriaBuilder authenticatorSelectionCriteria = AuthenticatorSelectionCriteria.builder();

        // The DTO's residentKey is read twice: here to derive the boolean, and below to map the
        // enum itself. With REQUIRED the flag is true. With null the flag is false, and
        // residentKey is set to whatever the mapper returns for null.
        authenticatorSelectionCriteria.requireResidentKey( mapRequireResidentKey( dto.getResidentKey() ) );
        authenticatorSelectionCriteria.authenticatorAttachment( authenticatorAttachmentMapper.fromDto( dto.getAuthenticatorAttachment() ) );
        authenticatorSelectionCriteria.residentKey( residentKeyRequirementMapper.fromDto( dto.getResidentKey() ) );
        authenticatorSelectionCriteria.userVerification( userVerificationRequirementMapper.fromDto( dto.getUserVerification() ) );

        return authenticatorSelectionCriteria.build();
    }
}
