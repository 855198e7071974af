/*
 * Declares the mapping between a public key credential carrying an attestation response in DTO
 * form and its core model form. The nested response is handed to AttestationResponseMapper, which
 * the Mapper annotation lists in its uses.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.registration;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationResponseDto;
import com.weldano.authentication.fido2.server.test.model.mapper.ModelMapper;

import org.mapstruct.Mapper;

@Mapper(uses = AttestationResponseMapper.class)
public interface AttestationPublicKeyCredentialMapper extends ModelMapper<PublicKeyCredentialDto<AttestationResponseDto>, PublicKeyCredential<AuthenticatorAttestationResponse>> {
}
