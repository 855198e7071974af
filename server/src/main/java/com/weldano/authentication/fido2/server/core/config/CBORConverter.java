/*
 * Builds and hands out a Jackson CBOR ObjectMapper configured for FIDO2 types. Either constructor
 * ends in initialize, which first sets up constructor binding through parameter names and then
 * registers a module of FIDO2 serializers and deserializers. Some of those receive this
 * CBORConverter itself so they can encode or decode nested CBOR through the same mapper. Callers
 * reach the mapper only through getConverter, and the converter classes that take a CBORConverter
 * read and write through it.
 */
package com.weldano.authentication.fido2.server.core.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.ConstructorDetector;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.weldano.authentication.fido2.server.core.converter.cbor.appattest.DCAssertionObjectDeserializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.appattest.DCAssertionObjectSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.AttestationObjectDeserializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.AttestationObjectSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.AndroidKeyAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.AndroidSafetyNetAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.AppleAnonymousAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.AppleAppAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.CompoundAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.FIDOU2FAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.NoneAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.PackedAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.attestation.statement.TPMAttestationStatementSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.cose.COSEAlgorithmIdentifierDeserializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.cose.COSEAlgorithmIdentifierSerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.cose.COSEPublicKeyDeserializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.cose.ECCPublicKeySerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.cose.OKPPublicKeySerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.cose.RSAPublicKeySerializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.extension.AuthenticatorExtensionsDeserializer;
import com.weldano.authentication.fido2.server.core.converter.cbor.extension.AuthenticatorExtensionsSerializer;
import com.weldano.authentication.fido2.server.core.model.appattest.DCAssertionObject;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorExtensions;
import com.weldano.authentication.fido2.server.core.model.common.cose.COSEPublicKey;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationObject;

/**
 * A facade class that provides the instance of CBOR converter configured to convert objects into CBOR bytes (and vice
 * versa).
 */
public final class CBORConverter {

    /**
     * Assigned before initialize runs, so the converter handed to the nested serializers already
     * returns a mapper from getConverter.
     */
    private final ObjectMapper objectMapper;

    public CBORConverter() {
        // A fresh CBORMapper per instance, so the modules registered here touch no other mapper.
        objectMapper = new CBORMapper();
        initialize(this, objectMapper);
    }

    public CBORConverter(ObjectMapper objectMapper) {
        // Only a CBORMapper is accepted, so the output is CBOR rather than JSON; any other mapper,
        // and null as well, fails here with IllegalArgumentException.
        if (!(objectMapper instanceof CBORMapper)) {
            throw new IllegalArgumentException("Object mapper must be a CBOR mapper for the CBOR converter");
        }

        this.objectMapper = objectMapper;
        // The supplied mapper is configured in place, so the caller's own mapper gains the same
        // modules and constructor detection.
        initialize(this, objectMapper);
    }

    public ObjectMapper getConverter() {
        return objectMapper;
    }

    private static void initialize(CBORConverter cborConverter, ObjectMapper objectMapper) {
        registerParameterNamesModule(objectMapper);
        registerFIDO2CBORModule(cborConverter, objectMapper);
    }

    /**
     * With properties-based detection, even single-argument constructors bind by parameter name
     * instead of delegating, and ParameterNamesModule supplies those names from class files
     * compiled to keep them.
     */
    private static void registerParameterNamesModule(ObjectMapper objectMapper) {
        objectMapper
                .registerModule(new ParameterNamesModule())
                .setConstructorDetector(ConstructorDetector.USE_PROPERTIES_BASED);
    }

    private static void registerFIDO2CBORModule(CBORConverter cborConverter, ObjectMapper objectMapper) {
        SimpleModule fido2CBORModule = new SimpleModule("FIDO2CBORModule");

        // addSerializer without an explicit type relies on each serializer's handled type, so each
        // applies to the class it declares; the assertion object and attestation object
        // serializers get this converter for their nested CBOR.
        fido2CBORModule.addSerializer(new AndroidKeyAttestationStatementSerializer())
                .addSerializer(new AndroidSafetyNetAttestationStatementSerializer())
                .addSerializer(new AppleAnonymousAttestationStatementSerializer())
                .addSerializer(new FIDOU2FAttestationStatementSerializer())
                .addSerializer(new NoneAttestationStatementSerializer())
                .addSerializer(new PackedAttestationStatementSerializer())
                .addSerializer(new TPMAttestationStatementSerializer())
                .addSerializer(new AppleAppAttestationStatementSerializer())
                .addSerializer(new CompoundAttestationStatementSerializer())
                .addSerializer(new DCAssertionObjectSerializer(cborConverter))
                .addSerializer(new AttestationObjectSerializer(cborConverter))
                .addSerializer(new ECCPublicKeySerializer())
                .addSerializer(new OKPPublicKeySerializer())
                .addSerializer(new RSAPublicKeySerializer())
                .addSerializer(new AuthenticatorExtensionsSerializer())
                .addSerializer(new COSEAlgorithmIdentifierSerializer());

        // Deserializers are bound to declared types; AttestationObject is registered raw, so a
        // read of AttestationObject<T> through a TypeReference also reaches
        // AttestationObjectDeserializer.
        fido2CBORModule.addDeserializer(AttestationObject.class, new AttestationObjectDeserializer<>(cborConverter))
                .addDeserializer(COSEPublicKey.class, new COSEPublicKeyDeserializer())
                .addDeserializer(AuthenticatorExtensions.class, new AuthenticatorExtensionsDeserializer())
                .addDeserializer(COSEAlgorithmIdentifier.class, new COSEAlgorithmIdentifierDeserializer())
                .addDeserializer(DCAssertionObject.class, new DCAssertionObjectDeserializer(cborConverter));

        // From here on the mapper uses these serializers and deserializers for the listed types.
        objectMapper.registerModule(fido2CBORModule);
    }
}
