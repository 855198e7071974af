/*
 * Reads the authenticator extensions map into an AuthenticatorExtensions. Each key is resolved to
 * a WebAuthnExtensionIdentifier, and each value is turned into plain Java data through the
 * parser's codec.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.extension;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the extensions map; each value becomes a plain Java value (map, list, byte[], number,
 * boolean or text). Unrecognised identifiers all become UNKNOWN, so the last of them wins.
 */
public final class AuthenticatorExtensionsDeserializer extends StdDeserializer<AuthenticatorExtensions> {

    public AuthenticatorExtensionsDeserializer() {
        super(AuthenticatorExtensions.class);
    }

    @Override
    public AuthenticatorExtensions deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode jsonNode = p.readValueAsTree();
        // A value that is not a CBOR map, such as an array or a number, is refused before any
        // entry is read.
        if (!(jsonNode instanceof ObjectNode)) {
            throw new IllegalArgumentException("Type of the authenticator extensions is not the map");
        }

        // This HashMap does not keep the entry order of the input.
        Map<WebAuthnExtensionIdentifier, Object> extensionMap = new HashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            // Each value goes through treeToValue with Object.class, so nested maps and arrays
            // come out as Java maps and lists.
            extensionMap.put(WebAuthnExtensionIdentifier.find(field.getKey()),
                    p.getCodec().treeToValue(field.getValue(), Object.class));
        }

        // An empty input map yields extensions holding an empty map, not null.
        return new AuthenticatorExtensions(extensionMap);
    }
}
