/*
 * Declares the mapping between public key credential creation options in DTO and model form. The
 * uses list names mappers for the relying party, user, credential parameters, credential
 * descriptors, selection criteria, attestation conveyance preference, hints, attestation formats
 * and extension identifiers. MapStruct can then hand each matching nested type to one of those
 * mappers instead of creating a conversion of its own.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialCreationOptionsDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.AttestationFormatIdentifierMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialDescriptorMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.PublicKeyCredentialHintMapper;
import com.weldano.authentication.fido2.server.test.model.mapper.common.WebAuthnExtensionIdentifierMapper;

import org.mapstruct.Mapper;

@Mapper(
        uses = {
                RelyingPartyMapper.class,
                UserMapper.class,
                PublicKeyCredentialParametersMapper.class,
                PublicKeyCredentialDescriptorMapper.class,
                AuthenticatorSelectionCriteriaMapper.class,
                AttestationConveyancePreferenceMapper.class,
                PublicKeyCredentialHintMapper.class,
                AttestationFormatIdentifierMapper.class,
                WebAuthnExtensionIdentifierMapper.class
        }
)
public interface PublicKeyCredentialCreationOptionsMapper extends ModelMapper<PublicKeyCredentialCreationOptionsDto, PublicKeyCredentialCreationOptions> {
}
