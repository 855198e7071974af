/*
 * Fixes the AAGUID the base service writes into attested credential data to this class's constant.
 * All attestation and assertion behavior is inherited unchanged.
 */
package com.weldano.authentication.fido2.server.support.appattest.implementation;

import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;

public class DCAppAttestDevServiceImpl<T extends AttestationStatement> extends BaseDCAppAttestService<T> {

    private static final String AAGUID = "61707061-7474-6573-7464-6576656c6f70";

    public DCAppAttestDevServiceImpl(String callingAppId) {
        super(callingAppId);
    }

    @Override
    protected String getAaguid() {
        return AAGUID;
    }

}
