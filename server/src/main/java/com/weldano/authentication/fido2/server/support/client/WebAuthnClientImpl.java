/*
 * Plays the browser's part in WebAuthn registration and authentication over a list of
 * authenticators. create and get follow the same path. Each checks the options, copies them with
 * defaults filled in, and checks the extension inputs. It then filters the authenticators by the
 * request's requirements, picks one, and builds and hashes the client data JSON. Next it calls the
 * authenticator with that hash and any PRF salts, and base64url-encodes the results into a
 * PublicKeyCredential. The instance's origin and same-origin flag go into every client data JSON
 * it builds, and authenticator failures are rethrown as WebAuthnClientException.
 */
package com.weldano.authentication.fido2.server.support.client;

import com.weldano.authentication.fido2.server.core.model.authentication.AuthenticatorAssertionResponse;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialDescriptor;
import com.weldano.authentication.fido2.server.core.model.authentication.PublicKeyCredentialRequestOptions;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorAttachment;
import com.weldano.authentication.fido2.server.core.model.common.AuthenticatorTransport;
import com.weldano.authentication.fido2.server.core.model.common.OperationType;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredential;
import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialType;
import com.weldano.authentication.fido2.server.core.model.common.UserVerificationRequirement;
import com.weldano.authentication.fido2.server.core.model.common.WebAuthnExtensionIdentifier;
import com.weldano.authentication.fido2.server.core.model.common.extension.CredentialPropertiesOutput;
import com.weldano.authentication.fido2.server.core.model.common.extension.PrfInputs;
import com.weldano.authentication.fido2.server.core.model.common.extension.PrfValues;
import com.weldano.authentication.fido2.server.core.model.registration.AttestationConveyancePreference;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorAttestationResponse;
import com.weldano.authentication.fido2.server.core.model.registration.AuthenticatorSelectionCriteria;
import com.weldano.authentication.fido2.server.core.model.registration.COSEAlgorithmIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialParameters;
import com.weldano.authentication.fido2.server.core.model.registration.ResidentKeyRequirement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationStatement;
import com.weldano.authentication.fido2.server.core.util.HashUtil;
import com.weldano.authentication.fido2.server.support.authenticator.WebAuthnAuthenticator;
import com.weldano.authentication.fido2.server.support.authenticator.exception.AuthenticatorException;
import com.weldano.authentication.fido2.server.support.authenticator.model.AssertionResult;
import com.weldano.authentication.fido2.server.support.authenticator.model.AttestationResult;
import com.weldano.authentication.fido2.server.support.client.exception.WebAuthnClientError;
import com.weldano.authentication.fido2.server.support.client.exception.WebAuthnClientException;
import com.weldano.authentication.fido2.server.support.client.handler.ClientDataHandler;
import com.weldano.authentication.fido2.server.support.client.prf.PrfCryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

public class WebAuthnClientImpl implements WebAuthnClient {

    /**
     * Built once per instance and reused by both create and get to produce the client data JSON
     * that is hashed and returned.
     */
    private final ClientDataHandler clientDataHandler;

    /**
     * Read on every create and get call, so a change through the setter affects the client data of
     * all later calls.
     */
    @Getter
    @Setter
    private String origin;

    /**
     * Goes into the client data JSON, and create rejects the request outright when it is false.
     */
    @Getter
    @Setter
    private boolean sameOriginWithAncestors;

    /**
     * Candidate authenticators that each create and get call filters. The list is streamed, not
     * copied, so changes to it show up in the next call.
     */
    @Getter
    @Setter
    private List<WebAuthnAuthenticator<? extends AttestationStatement>> availableAuthenticators;

    /**
     * Uses the shared authenticator pool as the candidate list.
     */
    public WebAuthnClientImpl(String origin, boolean sameOriginWithAncestors) {
        this.clientDataHandler = new ClientDataHandler();
        this.origin = origin;
        this.sameOriginWithAncestors = sameOriginWithAncestors;
        this.availableAuthenticators = WebAuthnAuthenticatorsPool.getAuthenticators();
    }

    public WebAuthnClientImpl(String origin, boolean sameOriginWithAncestors,
            List<WebAuthnAuthenticator<? extends AttestationStatement>> availableAuthenticators) {
        this.clientDataHandler = new ClientDataHandler();
        this.origin = origin;
        this.sameOriginWithAncestors = sameOriginWithAncestors;
        // A null or empty list falls back to the shared pool, so the candidate list never starts
        // out empty from this constructor.
        if (availableAuthenticators == null || availableAuthenticators.isEmpty()) {
            this.availableAuthenticators = WebAuthnAuthenticatorsPool.getAuthenticators();
        } else {
            this.availableAuthenticators = availableAuthenticators;
        }
    }

    /**
     * SneakyThrows lets checked exceptions from hashing and salt computation escape without being
     * declared.
     */
    @Override
    @SneakyThrows
    public PublicKeyCredential<AuthenticatorAttestationResponse> create(PublicKeyCredentialCreationOptions options) {
        // Step 2
        validateCreateParameters(options, this.sameOriginWithAncestors);

        // Step 3
        PublicKeyCredentialCreationOptions adjustedOptions = adjustCreateOptions(options);

        // optional - validation extensions inputs
        validateExtensionClientInputsForCreate(options);

        // Step 4 - filtering conditions
        List<WebAuthnAuthenticator<? extends AttestationStatement>> filteredAuthenticators = availableAuthenticators
                .stream()
                .filter(attachmentMatch(adjustedOptions.getAuthenticatorSelection().getAuthenticatorAttachment()))
                .filter(attestationConveyanceMatch(adjustedOptions.getAttestation()))
                .filter(residentKeyMatch(adjustedOptions.getAuthenticatorSelection().getResidentKey()))
                .filter(userVerificationMatch(adjustedOptions.getAuthenticatorSelection().getUserVerification()))
                .collect(Collectors.toList());

        // Step 5
        if (filteredAuthenticators.isEmpty()) {
            // Raised when no authenticator passed the filters, before any client data is built or
            // any authenticator is called.
            throw new WebAuthnClientException(WebAuthnClientError.NOT_ALLOWED_ERROR, "No available authenticator");
        }

        // Step 6
        WebAuthnAuthenticator<? extends AttestationStatement> selectedAuthenticator = userAuthenticatorSelection(
                filteredAuthenticators);

        // Step 8, 9
        String clientDataJSON = clientDataHandler.clientDataJSON(OperationType.CREATE, options.getChallenge(),
                origin, sameOriginWithAncestors);
        // The authenticator signs over this hash. The same JSON string is base64url-encoded into
        // the response, so the relying party can recompute the hash from what it receives.
        byte[] clientDataHash = HashUtil.getHash(clientDataJSON);

        // Step 7~10
        AttestationResult attestationResult;
        byte[] attestationObject;
        // The PRF entry is cast to PrfInputs. Create has already rejected evalByCredential, so
        // only eval can supply salts here. Without eval, salts stay null and none are passed.
        PrfInputs prfInputs = (PrfInputs) adjustedOptions.getExtensions().get(WebAuthnExtensionIdentifier.PRF);
        byte[] salts = null;
        if (prfInputs != null && prfInputs.getEval() != null) {
            salts = computeSalts(prfInputs.getEval());
        }

        try {
            attestationResult = selectedAuthenticator.makeRawCredential(clientDataHash,
                    adjustedOptions.getRp(),
                    adjustedOptions.getUser(),
                    adjustedOptions.getExcludeCredentials(),
                    adjustedOptions.getAttestationFormats(),
                    salts);
            attestationObject = attestationResult.getAttestationObjectBytes();
        } catch (Exception ex) {
            // AuthenticatorException keeps its specific error through fromAuthenticatorError.
            // Every other failure, including runtime errors inside the authenticator, is reported
            // as INVALID_STATE_ERROR.
            if (ex instanceof AuthenticatorException) {
                throw new WebAuthnClientException(
                        WebAuthnClientError.fromAuthenticatorError(((AuthenticatorException) ex).getAuthenticatorError()),
                        ex);
            } else {
                throw new WebAuthnClientException(WebAuthnClientError.INVALID_STATE_ERROR, ex);
            }
        }

        // Step 11
        String clientDataJSONEncoded = getBase64Encoder()
                .encodeToString(clientDataJSON.getBytes(StandardCharsets.UTF_8));
        String attestationObjectEncoded = getBase64Encoder().encodeToString(attestationObject);

        // The returned id comes from the attested credential data inside the attestation object
        // the authenticator produced, not from the options.
        String credentialId = attestationResult.getAttestationObject().getAuthenticatorData()
                .getAttestedCredentialData().getCredentialId();
        AuthenticatorAttachment authenticatorAttachment = getAuthenticatorAttachment(selectedAuthenticator);

        // Takes the caller's original extensions, not the adjusted copy, to decide whether
        // credProps output is added.
        Map<String, Object> extensions = constructExtensions(options.getExtensions(), selectedAuthenticator,
                attestationResult.getExtensionOutputs());

        // The same credential id string fills both leading constructor arguments. The response
        // also carries the selected authenticator's transports.
        return new PublicKeyCredential<>(credentialId, credentialId,
                new AuthenticatorAttestationResponse(clientDataJSONEncoded, attestationObjectEncoded,
                        selectedAuthenticator.getTransport()),
                authenticatorAttachment, extensions);
    }

    /**
     * Uses the same step order as create, but filters on user verification, the allow list and
     * stored credentials instead of attachment and attestation.
     */
    @Override
    @SneakyThrows
    public PublicKeyCredential<AuthenticatorAssertionResponse> get(PublicKeyCredentialRequestOptions options) {
        // Step 2
        validateGetParameters(options);

        // Step 3
        PublicKeyCredentialRequestOptions adjustedOptions = adjustRequestOptions(options);

        // optional - validation extensions inputs
        validateExtensionClientInputsForGet(options);

        // Step 4 - filtering conditions
        List<WebAuthnAuthenticator<? extends AttestationStatement>> filteredAuthenticators = availableAuthenticators.stream()
                .filter(userVerificationMatch(adjustedOptions.getUserVerification()))
                .filter(allowCredentialsMatch(adjustedOptions.getAllowCredentials()))
                .filter(hasAnyCredential(adjustedOptions.getRpId()))
                .collect(Collectors.toList());

        // Step 5
        if (filteredAuthenticators.isEmpty()) {
            // This error also covers the case where authenticators exist but none holds a usable
            // credential.
            throw new WebAuthnClientException(WebAuthnClientError.NOT_ALLOWED_ERROR, "No available authenticator");
        }

        // Step 6
        WebAuthnAuthenticator<? extends AttestationStatement> selectedAuthenticator = userAuthenticatorSelection(
                filteredAuthenticators);

        // Step 8, 9
        String clientDataJSON = clientDataHandler.clientDataJSON(OperationType.GET, options.getChallenge(),
                origin, sameOriginWithAncestors);
        // Hashed the same way as in create, so the signature covers this client data.
        byte[] clientDataHash = HashUtil.getHash(clientDataJSON);

        // Step 7~10
        AssertionResult assertionResult;
        // The cast assumes any PRF entry in the extensions map is a PrfInputs.
        PrfInputs prfInputs = (PrfInputs) adjustedOptions.getExtensions().get(WebAuthnExtensionIdentifier.PRF);
        byte[] salts = null;
        // If no allowed id is held by this authenticator, or the allow list is empty, eval is
        // used. If evalByCredential has no entry for the matched id, the mapping yields an empty
        // Optional and eval is used too. For example, with allow [A, B], an authenticator holding
        // only B, and evalByCredential {B: v}, the salts come from v. With evalByCredential {A:
        // w}, they come from eval.
        if (prfInputs != null) {
            // The evalByCredential entry of the first allowed credential the selected authenticator
            // holds, the one it signs with, takes the place of eval.
            PrfValues prfValues = adjustedOptions.getAllowCredentials().stream().map(PublicKeyCredentialDescriptor::getId)
                    .filter(selectedAuthenticator::containsCredential).findFirst()
                    .map(id -> prfInputs.getEvalByCredential() == null ? null : prfInputs.getEvalByCredential().get(id))
                    .orElse(prfInputs.getEval());
            // When neither evalByCredential nor eval gives values, salts stay null and no PRF
            // input reaches the authenticator.
            if (prfValues != null) {
                salts = computeSalts(prfValues);
            }
        }
        try {
            assertionResult = selectedAuthenticator.getAssertion(clientDataHash,
                    adjustedOptions.getRpId(),
                    adjustedOptions.getAllowCredentials(),
                    false, salts);
        } catch (Exception ex) {
            // Uses the same error mapping as create: authenticator errors are translated, anything
            // else becomes INVALID_STATE_ERROR.
            if (ex instanceof AuthenticatorException) {
                throw new WebAuthnClientException(
                        WebAuthnClientError.fromAuthenticatorError(((AuthenticatorException) ex).getAuthenticatorError()),
                        ex);
            } else {
                throw new WebAuthnClientException(WebAuthnClientError.INVALID_STATE_ERROR, ex);
            }
        }

        // Step 11 - result handlings
        String clientDataJSONEncoded = getBase64Encoder()
                .encodeToString(clientDataJSON.getBytes(StandardCharsets.UTF_8));
        // Authenticator data and signature are encoded as unpadded base64url, matching the client
        // data encoding.
        String authenticatorDataEncoded = getBase64Encoder().encodeToString(assertionResult.getAuthenticatorData().getBytes());
        String signatureEncoded = getBase64Encoder().encodeToString(assertionResult.getSignature());

        // The credential id reported is the one the authenticator actually used, which may be any
        // of the allowed ids it holds.
        String credentialId = assertionResult.getCredentialId();
        AuthenticatorAttachment authenticatorAttachment = getAuthenticatorAttachment(selectedAuthenticator);

        Map<String, Object> extensions = constructExtensions(options.getExtensions(), selectedAuthenticator,
                assertionResult.getExtensionOutputs());
        // return result
        return new PublicKeyCredential<>(credentialId, credentialId,
                new AuthenticatorAssertionResponse(clientDataJSONEncoded, authenticatorDataEncoded, signatureEncoded,
                        assertionResult.getUserHandle()),
                authenticatorAttachment, extensions);
    }

    /**
     * Checks run in order: a null options object first, then cross-origin, then the user id. So a
     * cross-origin call fails before the user id is decoded.
     */
    private void validateCreateParameters(PublicKeyCredentialCreationOptions options,
            boolean sameOriginWithAncestors) {
        if (options == null) {
            throw new WebAuthnClientException(WebAuthnClientError.NOT_ALLOWED_ERROR, "Options cannot be null");
        } else if (!sameOriginWithAncestors) {
            throw new WebAuthnClientException(WebAuthnClientError.NOT_ALLOWED_ERROR,
                    "Cross-origin is not allowed at Level 2");
        } else {
            // The user id is base64url-decoded, and the check applies to its byte length. For
            // example, 86 unpadded characters decode to 64 bytes and pass, while 88 characters
            // decode to 66 bytes and fail.
            byte[] userId = getBase64Decoder().decode(options.getUser().getId());
            if (userId.length == 0 || userId.length > 64) {
                throw new WebAuthnClientException(WebAuthnClientError.TYPE_ERROR,
                        "Length of user id must be between 1 and 64");
            }
        }
    }

    /**
     * Only null is rejected here. Missing fields inside the options are filled by
     * adjustRequestOptions.
     */
    private void validateGetParameters(PublicKeyCredentialRequestOptions options) {
        if (options == null) {
            throw new WebAuthnClientException(WebAuthnClientError.NOT_ALLOWED_ERROR, "Options cannot be null");
        }
    }

    /**
     * Requires a non-empty list, which both callers ensure by throwing first on an empty filter
     * result.
     */
    private WebAuthnAuthenticator<? extends AttestationStatement> userAuthenticatorSelection(
            List<WebAuthnAuthenticator<? extends AttestationStatement>> filteredAuthenticators) {
        if (filteredAuthenticators.size() > 1) {
            // TODO : user choice
            return filteredAuthenticators.get(new Random().nextInt(filteredAuthenticators.size()));
        }

        return filteredAuthenticators.get(0);
    }

    /**
     * Output is base64url without padding, the form used for every encoded field in the returned
     * credential.
     */
    private Base64.Encoder getBase64Encoder() {
        return Base64.getUrlEncoder().withoutPadding();
    }

    /**
     * The URL decoder accepts input with or without trailing padding, so ids from either form
     * decode.
     */
    private Base64.Decoder getBase64Decoder() {
        return Base64.getUrlDecoder();
    }

    /**
     * Builds a new options object and leaves the given one unchanged. Each null field is replaced
     * with a default so the filters and the authenticator call can read it without null checks.
     */
    private PublicKeyCredentialCreationOptions adjustCreateOptions(PublicKeyCredentialCreationOptions given) {
        PublicKeyCredentialCreationOptions.PublicKeyCredentialCreationOptionsBuilder adjustedBuilder = PublicKeyCredentialCreationOptions.builder();

        AttestationConveyancePreference attestationConveyance;

        if (given.getAttestation() != null) {
            attestationConveyance = given.getAttestation();
        } else {
            attestationConveyance = AttestationConveyancePreference.NONE;
        }

        adjustedBuilder.attestation(attestationConveyance);

        if (given.getExcludeCredentials() == null) {
            adjustedBuilder.excludeCredentials(Collections.emptyList());
        } else {
            adjustedBuilder.excludeCredentials(given.getExcludeCredentials());
        }

        // With no selection criteria, only residentKey is set. userVerification and
        // authenticatorAttachment are not set here, so the attachment filter passes everything and
        // user verification is not REQUIRED.
        if (given.getAuthenticatorSelection() == null) {
            adjustedBuilder.authenticatorSelection(AuthenticatorSelectionCriteria.builder()
                    .residentKey(ResidentKeyRequirement.PREFERRED).build());

        } else {
            AuthenticatorSelectionCriteria.AuthenticatorSelectionCriteriaBuilder authenticatorSelectionBuilder = AuthenticatorSelectionCriteria
                    .builder();

            if (given.getAuthenticatorSelection().getUserVerification() == null) {
                authenticatorSelectionBuilder.userVerification(UserVerificationRequirement.PREFERRED);
            } else {
                authenticatorSelectionBuilder.userVerification(given.getAuthenticatorSelection().getUserVerification());
            }

            if (given.getAuthenticatorSelection().getResidentKey() == null) {
                authenticatorSelectionBuilder.residentKey(ResidentKeyRequirement.PREFERRED);
            } else {
                authenticatorSelectionBuilder.residentKey(given.getAuthenticatorSelection().getResidentKey());
            }

            // requireResidentKey is copied through, but residentKeyMatch looks only at
            // residentKey.
            authenticatorSelectionBuilder
                    .requireResidentKey(given.getAuthenticatorSelection().isRequireResidentKey());
            authenticatorSelectionBuilder
                    .authenticatorAttachment(given.getAuthenticatorSelection().getAuthenticatorAttachment());

            adjustedBuilder.authenticatorSelection(authenticatorSelectionBuilder.build());
        }

        // A null or empty list falls back to ES256 followed by RS256, in that order.
        if (given.getPubKeyCredParams() == null || given.getPubKeyCredParams().isEmpty()) {
            List<PublicKeyCredentialParameters> params = Arrays.asList(
                    new PublicKeyCredentialParameters(PublicKeyCredentialType.PUBLIC_KEY,
                            COSEAlgorithmIdentifier.ES256),
                    new PublicKeyCredentialParameters(PublicKeyCredentialType.PUBLIC_KEY,
                            COSEAlgorithmIdentifier.RS256));
            adjustedBuilder.pubKeyCredParams(params);
        } else {
            adjustedBuilder.pubKeyCredParams(given.getPubKeyCredParams());
        }

        adjustedBuilder.rp(given.getRp());
        adjustedBuilder.user(given.getUser());
        adjustedBuilder.challenge(given.getChallenge());
        adjustedBuilder.timeout(given.getTimeout());

        // NONE attestation always limits the formats to the single NONE format, whatever formats
        // the caller listed. Any other preference keeps the caller's list, or an empty list when
        // none was given.
        if (attestationConveyance == AttestationConveyancePreference.NONE) {
            adjustedBuilder.attestationFormats(Collections.singletonList(AttestationFormatIdentifier.NONE));
        } else {
            if (given.getAttestationFormats() == null) {
                adjustedBuilder.attestationFormats(Collections.emptyList());
            } else {
                adjustedBuilder.attestationFormats(given.getAttestationFormats());
            }
        }

        // An empty map replaces null, so the PRF lookup in create can call get on it safely.
        if (given.getExtensions() == null) {
            adjustedBuilder.extensions(new HashMap<>());
        } else {
            adjustedBuilder.extensions(given.getExtensions());
        }

        return adjustedBuilder.build();
    }

    /**
     * Same defaulting idea as for create: allowCredentials becomes an empty list, userVerification
     * becomes PREFERRED, and extensions become an empty map. challenge, timeout and rpId are
     * copied as given.
     */
    private PublicKeyCredentialRequestOptions adjustRequestOptions(PublicKeyCredentialRequestOptions given) {
        PublicKeyCredentialRequestOptions.PublicKeyCredentialRequestOptionsBuilder adjustedBuilder = PublicKeyCredentialRequestOptions.builder();

        if (given.getAllowCredentials() == null) {
            adjustedBuilder.allowCredentials(Collections.emptyList());
        } else {
            adjustedBuilder.allowCredentials(given.getAllowCredentials());
        }

        if (given.getUserVerification() == null) {
            adjustedBuilder.userVerification(UserVerificationRequirement.PREFERRED);
        } else {
            adjustedBuilder.userVerification(given.getUserVerification());
        }

        adjustedBuilder.challenge(given.getChallenge());
        adjustedBuilder.timeout(given.getTimeout());
        adjustedBuilder.rpId(given.getRpId());

        if (given.getExtensions() == null) {
            adjustedBuilder.extensions(new HashMap<>());
        } else {
            adjustedBuilder.extensions(given.getExtensions());
        }

        return adjustedBuilder.build();
    }

    /**
     * The attachment argument is captured once, and each authenticator's transports are tested
     * against it.
     */
    private Predicate<WebAuthnAuthenticator<? extends AttestationStatement>> attachmentMatch(
            AuthenticatorAttachment authenticatorAttachment) {
        return p -> attachmentAndTransportMatch(authenticatorAttachment, p.getTransport());
    }

    private Predicate<WebAuthnAuthenticator<? extends AttestationStatement>> attestationConveyanceMatch(
            AttestationConveyancePreference attestationConveyance) {
        return p -> attestationMatch(attestationConveyance, p);
    }

    private Predicate<WebAuthnAuthenticator<? extends AttestationStatement>> residentKeyMatch(
            ResidentKeyRequirement residentKeyRequirement) {
        // Only a REQUIRED setting excludes anything. Such a request keeps only authenticators that
        // can store credentials client-side, while PREFERRED, DISCOURAGED or null let every
        // authenticator through.
        return p -> (residentKeyRequirement != ResidentKeyRequirement.REQUIRED)
                || (residentKeyRequirement == ResidentKeyRequirement.REQUIRED
                        && p.isCapableOfClientSideCredentialStorage());
    }

    private Predicate<WebAuthnAuthenticator<? extends AttestationStatement>> userVerificationMatch(
            UserVerificationRequirement userVerificationRequirement) {
        // Works like the resident-key filter: only REQUIRED drops authenticators that cannot
        // verify the user.
        return p -> (userVerificationRequirement != UserVerificationRequirement.REQUIRED)
                || (userVerificationRequirement == UserVerificationRequirement.REQUIRED
                        && p.isCapableOfUserVerification());
    }

    private Predicate<WebAuthnAuthenticator<? extends AttestationStatement>> allowCredentialsMatch(
            List<PublicKeyCredentialDescriptor> allowCredentials) {
        return p -> {
            // An empty allow list means any credential is acceptable. Otherwise the authenticator
            // must hold at least one of the listed ids.
            return allowCredentials.isEmpty()
                    || allowCredentials.stream().anyMatch(e -> p.containsCredential(e.getId()));
        };
    }

    private Predicate<WebAuthnAuthenticator<? extends AttestationStatement>> hasAnyCredential(String rpId) {
        return p -> {
            return p.hasAnyCredentials(rpId);
        };
    }

    private boolean attachmentAndTransportMatch(AuthenticatorAttachment authenticatorAttachment,
            List<AuthenticatorTransport> transports) {
        // A null attachment accepts every authenticator. PLATFORM needs the INTERNAL transport.
        // Any other attachment needs at least one transport besides INTERNAL. For example,
        // transports [INTERNAL, USB] match both kinds, [INTERNAL] matches only PLATFORM, and []
        // matches only a null attachment.
        if (authenticatorAttachment == null) {
            return true;
        } else {
            if (authenticatorAttachment == AuthenticatorAttachment.PLATFORM) {
                return transports.contains(AuthenticatorTransport.INTERNAL);
            } else {
                if (transports.contains(AuthenticatorTransport.INTERNAL)) {
                    return transports.size() > 1;
                } else {
                    return !transports.isEmpty();
                }
            }
        }
    }

    private boolean attestationMatch(AttestationConveyancePreference preference,
            WebAuthnAuthenticator<? extends AttestationStatement> authenticator) {
        // ENTERPRISE and DIRECT or INDIRECT each check their own capability. Every other value,
        // including NONE and null, requires support for none attestation.
        if (preference == AttestationConveyancePreference.ENTERPRISE) {
            return authenticator.isEnterpriseAttestationSupported();
        } else if (preference == AttestationConveyancePreference.DIRECT
                || preference == AttestationConveyancePreference.INDIRECT) {
            return authenticator.isDirectOrIndirectAttestationSupported();
        } else {
            return authenticator.isNoneAttestationSupported();
        }
    }

    private AuthenticatorAttachment getAuthenticatorAttachment(
            WebAuthnAuthenticator<? extends AttestationStatement> selectedAuthenticator) {
        // Any authenticator listing INTERNAL is reported as PLATFORM, even one that also has
        // external transports and could have passed a cross-platform filter.
        if (selectedAuthenticator.getTransport().contains(AuthenticatorTransport.INTERNAL)) {
            return AuthenticatorAttachment.PLATFORM;
        }

        return AuthenticatorAttachment.CROSS_PLATFORM;
    }

    /**
     * The map is keyed by extension string values so it can go straight into the returned
     * credential.
     */
    private Map<String, Object> constructExtensions(Map<WebAuthnExtensionIdentifier, Object> extensionsFromOptions,
            WebAuthnAuthenticator<? extends AttestationStatement> selectedAuthenticator,
            Map<WebAuthnExtensionIdentifier, Object> extensionOutputsFromAuthenticator) {
        Map<String, Object> extensions = new HashMap<>();
        // credProps extension
        if (extensionsFromOptions != null) {
            // The value is compared by identity with Boolean.TRUE. An autoboxed true shares that
            // instance, so a plain true input matches.
            if (extensionsFromOptions.get(WebAuthnExtensionIdentifier.CRED_PROPS) == Boolean.TRUE) {
                extensions.put(WebAuthnExtensionIdentifier.CRED_PROPS.getValue(),
                        new CredentialPropertiesOutput(selectedAuthenticator.isCapableOfClientSideCredentialStorage()));
            }
        }

        // Authenticator outputs are added after credProps, so an authenticator output with the
        // same key replaces the client-built credProps entry.
        extensionOutputsFromAuthenticator.forEach((key, value) -> extensions.put(key.getValue(), value));
        return extensions;
    }

    /**
     * For create, a PRF input must not carry a non-empty evalByCredential. A PRF entry set only to
     * true, or carrying just eval, passes.
     */
    private void validateExtensionClientInputsForCreate(PublicKeyCredentialCreationOptions options) {
        if (options == null || options.getExtensions() == null ||
                options.getExtensions().isEmpty()) {
            return;
        }

        Map<WebAuthnExtensionIdentifier, Object> extensions = options.getExtensions();
        // extension processing
        if (extensions.containsKey(WebAuthnExtensionIdentifier.PRF)) {
            // case 1 extension only input value is true
            // not required another validation

            // case 2 extension has client inputs for even identifier list
            PrfInputs prfInputs = (PrfInputs) extensions.get(WebAuthnExtensionIdentifier.PRF);

            // if eval by credential exists, throw exception
            if (prfInputs.getEvalByCredential() != null && !prfInputs.getEvalByCredential().isEmpty()) {
                throw new WebAuthnClientException(WebAuthnClientError.NOT_SUPPORTED_ERROR,
                        "PRF eval by credential does not be supported for create operation");
            }
        }
    }

    /**
     * For get, a non-empty evalByCredential requires a non-empty allow list, and every key in it
     * must be a valid id that appears in that list.
     */
    private void validateExtensionClientInputsForGet(PublicKeyCredentialRequestOptions options) {
        if (options == null || options.getExtensions() == null ||
                options.getExtensions().isEmpty()) {
            return;
        }

        Map<WebAuthnExtensionIdentifier, Object> extensions = options.getExtensions();
        // extension processing
        if (extensions.containsKey(WebAuthnExtensionIdentifier.PRF)) {
            // case 1 extension only input value is true
            // not required another validation

            // case 2 extension has client inputs for even identifier list
            PrfInputs prfInputs = (PrfInputs) extensions.get(WebAuthnExtensionIdentifier.PRF);
            // if eval by credential exists
            if (prfInputs.getEvalByCredential() != null && !prfInputs.getEvalByCredential().isEmpty()) {
                // 1. allow credentials is null or empty, throw exception
                if (options.getAllowCredentials() == null || options.getAllowCredentials().isEmpty()) {
                    throw new WebAuthnClientException(WebAuthnClientError.NOT_SUPPORTED_ERROR,
                            "PRF eval by credential does not be supported for get operation with empty allow credentials");
                }

                // 2. 모든 credentialID가 Base64urlencoded string이어야함
                Set<String> credentialIds = prfInputs.getEvalByCredential().keySet();
                validateEvalCredentialIds(credentialIds, options.getAllowCredentials());
            }
        }
    }

    // credentialIds must be matched in the allow credentialIds
    private void validateEvalCredentialIds(Set<String> credentialIds, List<PublicKeyCredentialDescriptor> allowCredentials) {
        // Each key is checked before the membership test, so an empty or undecodable key fails
        // with SYNTAX_ERROR even if it is also missing from the allow list.
        credentialIds.forEach(credentialId -> {
            if (credentialId.isEmpty() || !isBase64UrlEncoded(credentialId)) {
                throw new WebAuthnClientException(WebAuthnClientError.SYNTAX_ERROR, "Credential Id is invalid");
            }
        });

        if (!isCredentialIdMatched(credentialIds, allowCredentials)) {
            throw new WebAuthnClientException(WebAuthnClientError.SYNTAX_ERROR, "Every credential id must be in the allow credentials");
        }
    }

    /**
     * Decoding is the test, and only IllegalArgumentException counts as invalid. The decoded bytes
     * are discarded.
     */
    private boolean isBase64UrlEncoded(String encoded) {
        try {
            Base64.getUrlDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            return false;
        }

        return true;
    }

    /**
     * Ids are compared as strings, so an id encoded differently from the allow-list entry, for
     * example with padding, does not match. An empty set of ids returns true.
     */
    private boolean isCredentialIdMatched(Set<String> credentialIds, List<PublicKeyCredentialDescriptor> allowCredentials) {
        List<String> allowCredentialIds = allowCredentials.stream()
                .map(PublicKeyCredentialDescriptor::getId).collect(Collectors.toList());
        return credentialIds.stream()
                .allMatch(allowCredentialIds::contains);
    }

    /**
     * The first value is required and the second is optional. The result is the salt made from the
     * first value, followed by the one made from the second when present, written into a single
     * byte array the authenticator receives as its PRF input.
     */
    private byte[] computeSalts(PrfValues prfValues) throws NoSuchAlgorithmException, IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] salt1 = PrfCryptoUtil.generateSalt(Base64.getUrlDecoder().decode(prfValues.getFirst()));
        outputStream.write(salt1);

        if (prfValues.getSecond() != null) {
            byte[] salt2 = PrfCryptoUtil.generateSalt(Base64.getUrlDecoder().decode(prfValues.getSecond()));
            outputStream.write(salt2);
        }

        return outputStream.toByteArray();
    }
}
