package com.weldano.authentication.fido2.server.dto.page;

import java.util.List;

import lombok.Value;

/**
 * One page of a listing and where it sits in the whole.
 */
@Value
public class PageResponseDto<T> {
    /**
     * Holds only this page's items. Position and totals come from pageInfo.
     */
    List<T> content;
    PageInfoDto pageInfo;
}
