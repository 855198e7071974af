package com.weldano.authentication.fido2.server.dto.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Value;

/**
 * Success envelope. Unknown properties are ignored, so an error body reads as one with null data.
 */
@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseDto<T> {
    /**
     * There are no constraints, so data may be null, and its type is set by the caller.
     */
    T data;
}
