/*
 * Immutable pair of credential type and algorithm, built by a constructor taking both final fields
 * in declared order.
 */
package com.weldano.authentication.fido2.server.dto.registration;

import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;

import lombok.RequiredArgsConstructor;
import lombok.Value;

@RequiredArgsConstructor
@Value
public class PublicKeyCredentialParametersDto {
    PublicKeyCredentialTypeDto type;
    COSEAlgorithmIdentifierDto alg;
}
