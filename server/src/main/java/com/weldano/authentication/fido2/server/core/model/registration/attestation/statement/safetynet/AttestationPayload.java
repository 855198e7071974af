package com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.safetynet;

import lombok.Builder;
import lombok.Data;

/*
 * The JSON payload of the Android SafetyNet attestation statement (JWS payload part).
 *
 * nonce:
 * A copy of the nonce provided via the API, Base64 encoded.
 *
 * timestampMs:
 * Device's time at which the attestation was generated (in ms).
 *
 * apkPackageName:
 * Package name of the APK.
 *
 * apkCertificateDigestSha256:
 * Digests of the APK signing certificates (base64-encoded).
 *
 * apkDigestSha256:
 * The SHA-256 hash of the APK (base64-encoded).
 *
 * ctsProfileMatch:
 * Whether the device profile is recognized by CTS (Compatibility Test Suite).
 *
 * basicIntegrity:
 * Whether the device passed the basic integrity check.
 *
 * advice:
 * Additional information about a failed integrity check.
 *
 * evaluationType:
 * Kind of evaluation done on the device, e.g. BASIC or HARDWARE_BACKED.
 */
@Data
@Builder
public final class AttestationPayload {

    private final String nonce;
    /**
     * Milliseconds since the epoch, e.g. 1000 means one second after it; not seconds.
     */
    private final long timestampMs;
    private final String apkPackageName;
    /**
     * Array field: the generated equals and hashCode compare its contents.
     */
    private final String[] apkCertificateDigestSha256;
    private final String apkDigestSha256;
    private final boolean ctsProfileMatch;
    private final boolean basicIntegrity;
    private final String advice;
    private final String evaluationType;

}
