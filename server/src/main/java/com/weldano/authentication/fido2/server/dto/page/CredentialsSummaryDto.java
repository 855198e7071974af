/*
 * Immutable holder for total, active and inactive credential counts, with Lombok-generated
 * accessors and equality.
 */
package com.weldano.authentication.fido2.server.dto.page;

import lombok.Data;

@Data
public final class CredentialsSummaryDto {

    private final long totalCredentialCount;
    private final long activeCredentialCount;
    private final long inactiveCredentialCount;

}
