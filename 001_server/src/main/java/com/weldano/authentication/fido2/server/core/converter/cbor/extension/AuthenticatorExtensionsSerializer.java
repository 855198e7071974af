package com.weldano.authentication.fido2.server.core.converter.cbor.extension;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the extensions as a map from extension identifier to value. Keys go in CTAP2 canonical
 * order (shorter first, then lexical), so re-encoding gives the same bytes whatever the order of
 * the held map.
 */
public final class AuthenticatorExtensionsSerializer extends StdSerializer<AuthenticatorExtensions> {

    private static final Comparator<String> CANONICAL_ORDER =
            Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder());

    public AuthenticatorExtensionsSerializer() {
        super(AuthenticatorExtensions.class);
    }

    @Override
    public void serialize(AuthenticatorExtensions value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        Map<String, Object> extensions = new TreeMap<>(CANONICAL_ORDER);
        if (value.getExtensionMap() != null) {
            for (Map.Entry<WebAuthnExtensionIdentifier, Object> entry : value.getExtensionMap().entrySet()) {
                extensions.put(entry.getKey().getValue(), entry.getValue());
            }
        }

        ((CBORGenerator) gen).writeStartObject(extensions.size());
        for (Map.Entry<String, Object> entry : extensions.entrySet()) {
            provider.defaultSerializeField(entry.getKey(), entry.getValue(), gen);
        }
        gen.writeEndObject();
    }
}
