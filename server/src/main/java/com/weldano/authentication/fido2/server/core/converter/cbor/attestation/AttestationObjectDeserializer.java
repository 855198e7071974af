/*
 * Turns a decoded attestation object map into an AttestationObject. The fmt text is read first
 * because it decides how attStmt is bound. attStmt is then converted to that format's statement
 * class. authData, when present, is decoded from its byte string by an AuthenticatorDataConverter
 * that the constructor builds once. A compound attStmt sends each of its elements back through the
 * same format and statement steps, nested at most one level. Missing keys and values of the wrong
 * CBOR type raise IllegalArgumentException.
 */
package com.weldano.authentication.fido2.server.core.converter.cbor.attestation;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.weldano.authentication.fido2.server.core.config.CBORConverter;
import com.weldano.authentication.fido2.server.core.converter.AttestedCredentialDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorDataFlagsConverter;
import com.weldano.authentication.fido2.server.core.converter.AuthenticatorExtensionConverter;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorData;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.statement.CompoundAttestationStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the attestation object map. A statement is bound to its format's class through the
 * constructor parameter names; a compound statement is an array of {fmt, attStmt} maps. authData
 * may be absent.
 */
public final class AttestationObjectDeserializer<T extends AttestationStatement> extends StdDeserializer<AttestationObject<T>> {

    /**
     * Keys of the top-level map; the elements of a compound attStmt array reuse the first two.
     */
    private static final String FORMAT_LABEL = "fmt";
    private static final String ATTESTATION_STATEMENT_LABEL = "attStmt";
    private static final String AUTHENTICATOR_DATA_LABEL = "authData";

    /**
     * Used only to bind statement nodes to their classes; the constructor also hands it to the
     * converters behind authData.
     */
    private final CBORConverter cborConverter;
    private final AuthenticatorDataConverter authenticatorDataConverter;

    public AttestationObjectDeserializer(CBORConverter cborConverter) {
        super(AttestationObject.class);
        this.cborConverter = cborConverter;
        // Decoder for the authData bytes, wired with the converters for extensions, attested
        // credential data and flags, all sharing the same CBORConverter.
        this.authenticatorDataConverter = new AuthenticatorDataConverter(
                new AuthenticatorExtensionConverter(cborConverter),
                new AttestedCredentialDataConverter(cborConverter),
                new AuthenticatorDataFlagsConverter()
        );
    }

    @Override
    @SuppressWarnings("unchecked")
    public AttestationObject<T> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The whole map is read into a tree so its keys can be fetched by name whatever order they
        // arrive in.
        JsonNode jsonNode = p.readValueAsTree();
        AttestationFormatIdentifier format = readFormat(jsonNode);
        // A missing attStmt fails here, before authData is looked at.
        AttestationStatement attestationStatement = readStatement(format, jsonNode.get(ATTESTATION_STATEMENT_LABEL));

        JsonNode authDataNode = jsonNode.get(AUTHENTICATOR_DATA_LABEL);
        AuthenticatorData authenticatorData = null;
        // Without authData the model is built with null authenticator data instead of failing.
        if (authDataNode != null) {
            // Only a byte string passes; a text or integer value is refused rather than read
            // through binaryValue.
            if (!(authDataNode instanceof BinaryNode)) {
                throw new IllegalArgumentException("Type of " + AUTHENTICATOR_DATA_LABEL + " value is not the byte array");
            }
            authenticatorData = authenticatorDataConverter.decode(authDataNode.binaryValue());
        }

        // The cast to T is unchecked, so a caller expecting another statement type only meets the
        // mismatch when it uses the statement.
        return new AttestationObject<>(format, (T) attestationStatement, authenticatorData);
    }

    /**
     * Also used for each compound element; an element that is not a map has no fmt field and fails
     * with the missing-key message.
     */
    private AttestationFormatIdentifier readFormat(JsonNode jsonNode) {
        JsonNode formatNode = jsonNode.get(FORMAT_LABEL);
        if (formatNode == null) {
            throw new IllegalArgumentException(FORMAT_LABEL + " key is missing in the attestation object");
        }
        if (!(formatNode instanceof TextNode)) {
            throw new IllegalArgumentException("Type of " + FORMAT_LABEL + " value is not the text");
        }

        return AttestationFormatIdentifier.find(formatNode.textValue());
    }

    private AttestationStatement readStatement(AttestationFormatIdentifier format, JsonNode statementNode) throws IOException {
        if (statementNode == null) {
            throw new IllegalArgumentException(ATTESTATION_STATEMENT_LABEL + " key is missing in the attestation object");
        }
        // Every non-compound format ends here; its identifier supplies the class the tree is bound
        // to.
        if (format != AttestationFormatIdentifier.COMPOUND) {
            return cborConverter.getConverter().treeToValue(statementNode, format.getClazz());
        }
        if (!(statementNode instanceof ArrayNode)) {
            throw new IllegalArgumentException("Type of compound " + ATTESTATION_STATEMENT_LABEL + " value is not the array");
        }

        List<AttestationStatement> statements = new ArrayList<>();
        // An empty array skips the loop and yields a compound statement with no entries.
        for (JsonNode element : statementNode) {
            AttestationFormatIdentifier elementFormat = readFormat(element);
            // Refusing nested compounds keeps the recursion one level deep.
            if (elementFormat == AttestationFormatIdentifier.COMPOUND) {
                throw new IllegalArgumentException("A compound attestation statement cannot contain another compound one");
            }
            // The element's format is not compound, so this call returns through the single-format
            // branch.
            statements.add(readStatement(elementFormat, element.get(ATTESTATION_STATEMENT_LABEL)));
        }

        return new CompoundAttestationStatement(statements);
    }
}
