package com.weldano.authentication.fido2.server.dto.common;

/**
 * An enum DTO carried on the wire as its value.
 */
public interface EnumDto<T> {
    /**
     * The wire value of a constant, for example "required", or -7 for ES256.
     */
    T getValue();
}
