/*
 * This class has no body and relies on WebAuthnExtensionIdentifierMapper's default methods.
 */
package com.weldano.authentication.fido2.server.test.model.mapper.common;

public class WebAuthnExtensionIdentifierMapperImpl implements WebAuthnExtensionIdentifierMapper {
}
