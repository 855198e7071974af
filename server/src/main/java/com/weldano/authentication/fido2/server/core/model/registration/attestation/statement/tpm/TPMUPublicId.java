package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.tpm;

/*
 * TPMU_PUBLIC_ID – the unique field of a public area: TPM2BPublicKeyRSA or TPMSEccPoint.
 */
public abstract class TPMUPublicId {
}
