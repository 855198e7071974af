package com.weldano.authentication.fido2.server.core.model.common;

import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;

import lombok.Value;

/**
 * The AAGUID is UUID text and the credential id unpadded base64url.
 */
@Value
public class AttestedCredentialData {
    String aaguid;
    String credentialId;
    /**
     * Holds any COSEPublicKey subclass, such as ECCPublicKey or RSAPublicKey.
     */
    COSEPublicKey credentialPublicKey;
}
