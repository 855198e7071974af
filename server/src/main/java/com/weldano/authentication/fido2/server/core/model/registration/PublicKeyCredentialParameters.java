/*
 * Pairs a credential type with one COSE algorithm, an entry of the accepted algorithm list.
 */
package com.weldano.authentication.fido2.server.core.model.registration;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;

import lombok.Value;

@Value
public class PublicKeyCredentialParameters {
    PublicKeyCredentialType type;
    COSEAlgorithmIdentifier alg;
}
