package com.weldano.authentication.fido2.server.core.converter.cbor.extension;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the extensions as a map from extension identifier to value, in CTAP2 canonical form:
 * definite lengths and map keys shorter first, then lexical. Re-encoding then gives the same bytes
 * whatever the order of the held maps.
 */
public final class AuthenticatorExtensionsSerializer extends StdSerializer<AuthenticatorExtensions> {

    /**
     * Shorter keys first, then UTF-16 order, which for ASCII ids is byte order. Example: "uvm" (3)
     * comes before "appid" (5), which comes before "credProps" (9).
     */
    private static final Comparator<String> CANONICAL_ORDER =
            Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder());

    public AuthenticatorExtensionsSerializer() {
        super(AuthenticatorExtensions.class);
    }

    @Override
    public void serialize(AuthenticatorExtensions value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // An identifier's toString is its extension id, e.g. "credProps".
        writeValue(value.getExtensionMap() == null ? Collections.emptyMap() : value.getExtensionMap(), gen, provider);
    }

    /**
     * Maps and lists are written here, because Jackson writes maps with indefinite length.
     */
    private static void writeValue(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        if (value instanceof Map) {
            // Keys are turned into text, so integer keys are written as text keys. Two keys with
            // the same text collapse, and the last one put wins.
            Map<String, Object> sorted = new TreeMap<>(CANONICAL_ORDER);
            ((Map<?, ?>) value).forEach((key, entryValue) -> sorted.put(String.valueOf(key), entryValue));
            // The size is taken from the sorted map after any collapse, so the declared count
            // matches the entries written.
            gen.writeStartObject(value, sorted.size());
            for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                gen.writeFieldName(entry.getKey());
                writeValue(entry.getValue(), gen, provider);
            }
            gen.writeEndObject();
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            gen.writeStartArray(list, list.size());
            for (Object element : list) {
                writeValue(element, gen, provider);
            }
            gen.writeEndArray();
        } else {
            // Everything else goes to the provider unchanged, including arrays that are not a
            // List, so their contents are not sorted here.
            provider.defaultSerializeValue(value, gen);
        }
    }
}
