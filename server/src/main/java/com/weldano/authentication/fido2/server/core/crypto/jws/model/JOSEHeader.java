package com.weldano.authentication.fido2.server.core.crypto.jws.model;

import java.util.List;

import lombok.Data;

@Data
public final class JOSEHeader {
    /**
     * The alg field identifies the cryptographic algorithm used to secure the JWS.
     *
     * @see com.weldano.authentication.fido2.server.core.crypto.jws.jackson.JOSEAlgorithmIdentifierDeserializer
     * @see com.weldano.authentication.fido2.server.core.crypto.jws.jackson.JOSEAlgorithmIdentifierSerializer
     */
    private final JOSEAlgorithmIdentifier alg;

    /**
     * The x5c (X.509 certificate chain) Header Parameter contains the X.509 public key certificate or certificate chain corresponding to the
     * key used to digitally sign the JWS.
     * <p>
     * The certificate or certificate chain is represented as a JSON array of certificate value strings. Each string in the array
     * is a base64-encoded ([RFC4648] Section 4 -- not base64url-encoded) DER ([ITU.X690.1994]) PKIX certificate value. In the first
     * certificate in the JWS Header the signer's certificate must appear; the remaining certificates must be provided so that the JWS
     * signature can be verified from that certificate to one of the certification authorities trusted by the signer or sender of the JWS,
     * as described by NIST Special Publication 800-89 [NIST-800-89] in the case of RSA signatures.
     * </p>
     */
    private final List<String> x5c;

}
