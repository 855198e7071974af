/*
 * Wraps one DCAssertionObjectConverter, built in the constructor over its own CBORConverter, and
 * passes each encode call straight to it.
 */
package com.weldano.authentication.fido2.server.support.appattest.model;

import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.cbor.appattest.DCAssertionObjectConverter;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;

import lombok.SneakyThrows;

/**
 * Encodes a {@link DCAssertionObject} into its CBOR byte array.
 */
public class DCAssertionObjectEncoder {

	private final DCAssertionObjectConverter converter;

	public DCAssertionObjectEncoder() {
		this.converter = new DCAssertionObjectConverter(new CBORConverter());
	}

	/**
	 * SneakyThrows rethrows any checked exception from the converter unchanged without declaring
	 * it, so callers get no compile-time signal to catch it.
	 */
	@SneakyThrows
	public byte[] encode(DCAssertionObject assertionObject) {
		return converter.encode(assertionObject);
	}

}
