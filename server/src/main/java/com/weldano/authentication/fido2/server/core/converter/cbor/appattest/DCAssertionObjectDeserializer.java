/*
 * Jackson deserializer that turns a CBOR map with signature and authenticatorData entries into a
 * DCAssertionObject. It reads the map as a tree and checks that both keys exist and hold binary
 * values. It then decodes the authenticator data bytes with its own AuthenticatorDataConverter and
 * pairs the result with the raw signature bytes. That converter is built and configured once in
 * the constructor and reused on every call.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.appattest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;

import java.io.IOException;

public final class DCAssertionObjectDeserializer extends StdDeserializer<DCAssertionObject> {

    private static final String SIGNATURE_LABEL = "signature";
    private static final String AUTHENTICATOR_DATA_LABEL = "authenticatorData";

    private final AuthenticatorDataConverter authenticatorDataConverter;

    /**
     * The private authenticator data converter is built from CBOR-backed extension and credential
     * data converters. Its skip setting is applied before any decode call, so it holds for every
     * assertion this instance reads.
     */
    public DCAssertionObjectDeserializer(CBORConverter cborConverter) {
        super(DCAssertionObject.class);
        this.authenticatorDataConverter = new AuthenticatorDataConverter(
                new AuthenticatorExtensionConverter(cborConverter),
                new AttestedCredentialDataConverter(cborConverter),
                new AuthenticatorDataFlagsConverter()
        );
        authenticatorDataConverter.configureAttestedCredentialDataValidationSkip();
    }

    @Override
    public DCAssertionObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Reading the whole value as a tree lets the two keys appear in any order. Any other keys
        // are ignored.
        JsonNode jsonNode = p.readValueAsTree();
        final JsonNode signatureNode = jsonNode.get(SIGNATURE_LABEL);
        final JsonNode authDataNode = jsonNode.get(AUTHENTICATOR_DATA_LABEL);

        // This check must come first. Calling binaryValue on a missing node would throw
        // NullPointerException, and the binary-node check stops text values from being accepted in
        // place of byte strings.
        validate(signatureNode, authDataNode);

        final AuthenticatorData authenticatorData = authenticatorDataConverter.decode(authDataNode.binaryValue());

        return new DCAssertionObject(signatureNode.binaryValue(), authenticatorData);
    }

    /**
     * Checks that both keys are present before checking their types, and throws
     * IllegalArgumentException naming the first problem found.
     */
    private void validate(JsonNode signatureNode, JsonNode authDataNode) {
        if (signatureNode == null) {
            throw new IllegalArgumentException(SIGNATURE_LABEL + " key is missing in the assertion object");
        }

        if (authDataNode == null) {
            throw new IllegalArgumentException(AUTHENTICATOR_DATA_LABEL + " key is missing in the assertion object");
        }

        if (!(signatureNode instanceof BinaryNode)) {
            throw new IllegalArgumentException("Type of " + SIGNATURE_LABEL + " value is not the byte array");
        }

        if (!(authDataNode instanceof BinaryNode)) {
            throw new IllegalArgumentException("Type of " + AUTHENTICATOR_DATA_LABEL + " value is not the byte array");
        }
    }
}
