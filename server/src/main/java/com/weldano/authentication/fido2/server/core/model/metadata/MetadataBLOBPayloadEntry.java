/*
 * Holds one metadata BLOB payload entry as an immutable Lombok value with all-field constructor,
 * getters and field-wise equality.
 */
package com.weldano.authentication.fido2.server.core.model.metadata;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class MetadataBLOBPayloadEntry {
    String aaid;
    String aaguid;
    List<String> attestationCertificateKeyIdentifiers;
    MetadataStatement metadataStatement;
    List<BiometricStatusReport> biometricStatusReports;
    /**
     * The generated constructor throws NullPointerException when this or timeOfLastStatusChange is
     * null.
     */
    @NonNull
    List<StatusReport> statusReports;
    @NonNull
    String timeOfLastStatusChange;
    String rogueListURL;
    String rogueListHash;
}
