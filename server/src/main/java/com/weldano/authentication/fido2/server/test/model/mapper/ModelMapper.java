package com.weldano.authentication.fido2.server.test.model.mapper;

/**
 * Maps between a transfer object D and a model E, so each concrete mapper offers both
 * directions under one contract.
 */
public interface ModelMapper<D, E> {

	D toDto(E model);

	E fromDto(D dto);

}
