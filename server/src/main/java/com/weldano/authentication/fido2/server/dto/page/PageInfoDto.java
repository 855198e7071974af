/*
 * Immutable paging metadata: page number and size plus overall element and page counts.
 */
package com.weldano.authentication.fido2.server.dto.page;

import lombok.Data;

@Data
public final class PageInfoDto {

    private final int page;
    private final int size;
    private final long totalElements;
    private final int totalPages;

}
