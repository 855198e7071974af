package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.android;

/**
 * Indexes are zero-based positions in the KeyDescription sequence; index 5 (uniqueId) has no
 * constant. Changing an index shifts which ASN.1 element is read as challenge or authorization
 * list.
 */
public class KeyAttestationConstants {

    /* KeyDescription Sequence is specified below */
    // attestationVersion
    // attestationSecurityLevel
    // KeyMint version (formerly known as Keymaster version)
    // KeyMint security level
    public static final int KEY_DESCRIPTION_ATTESTATION_CHALLENGE_INDEX = 4;
    // uniqueId
    public static final int KEY_DESCRIPTION_SW_ENFORCED_INDEX = 6;
    public static final int KEY_DESCRIPTION_TEE_ENFORCED_INDEX = 7;

    /* Android key attestation tag specified below */

    /*
     * Tag::PURPOSE
     * Usable purposes.
     */
    public static final int KM_TAG_PURPOSE = 1;

    /*
     * Tag::ALL_APPLICATIONS
     * When set, specifies that the key is usable by all applications.
     */
    public static final int KM_TAG_ALL_APPLICATIONS = 600;

    /*
     * Tag::ORIGIN
     * Origin of the key. Valid values are KeyOrigin
     */
    public static final int KM_TAG_ORIGIN = 702;
}
