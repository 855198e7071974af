/*
 * Wraps the list of secret-free registered clients in one response body.
 */
package com.weldano.authentication.fido2.server.dto.client;

import com.fasterxml.jackson.annotation.JsonCreator;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Value;

/**
 * Response DTO for getting registered clients
 */
@Value
public class RegisteredClientsResponseDto {

    @NotNull
    List<RegisteredClientDto> clients;

    /**
     * Marked for Jackson because the immutable class has no default constructor or setters to
     * deserialize through.
     */
    @JsonCreator
    public RegisteredClientsResponseDto(@NotNull List<RegisteredClientDto> clients) {
        this.clients = clients;
    }
}
