/*
 * Exercises the admin API of the stub RP server through AdminService, each test working on the
 * fresh RP and origin that StubServerTest creates before it. The tests chain calls so that each
 * read checks what an earlier write left. They create and look up an RP, add and remove an origin,
 * and store policy and default options, then see those defaults show up in options fetched through
 * RpService. They also migrate credentials and page through them with the admin listing. Calls
 * ending in WithError take the expected HTTP status and return the error body, so its code or
 * message can be checked.
 */
package com.weldano.authentication.fido2.server.test.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldano.authentication.fido2.server.core.model.common.PublicKeyCredentialHint;
import com.weldano.authentication.fido2.server.core.model.common.UserVerificationRequirement;
import com.weldano.authentication.fido2.server.core.model.registration.AttestationConveyancePreference;
import com.weldano.authentication.fido2.server.core.model.registration.PublicKeyCredentialCreationOptions;
import com.weldano.authentication.fido2.server.core.model.registration.ResidentKeyRequirement;
import com.weldano.authentication.fido2.server.core.model.registration.attestation.AttestationFormatIdentifier;
import com.weldano.authentication.fido2.server.dto.common.AttestationFormatIdentifierDto;
import com.weldano.authentication.fido2.server.dto.common.AttestationTypeDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialHintDto;
import com.weldano.authentication.fido2.server.dto.common.PublicKeyCredentialTypeDto;
import com.weldano.authentication.fido2.server.dto.common.UserVerificationRequirementDto;
import com.weldano.authentication.fido2.server.dto.credential.CredentialDto;
import com.weldano.authentication.fido2.server.dto.page.PageResponseDto;
import com.weldano.authentication.fido2.server.dto.registration.AttestationConveyancePreferenceDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorAttachmentDto;
import com.weldano.authentication.fido2.server.dto.registration.AuthenticatorSelectionCriteriaDto;
import com.weldano.authentication.fido2.server.dto.registration.COSEAlgorithmIdentifierDto;
import com.weldano.authentication.fido2.server.dto.registration.PublicKeyCredentialParametersDto;
import com.weldano.authentication.fido2.server.dto.registration.ResidentKeyRequirementDto;
import com.weldano.authentication.fido2.server.dto.rp.DefaultOptionsDto;
import com.weldano.authentication.fido2.server.dto.rp.OriginDto;
import com.weldano.authentication.fido2.server.dto.rp.PolicyInfoDto;
import com.weldano.authentication.fido2.server.dto.rp.RpInfoDto;
import com.weldano.authentication.fido2.server.test.common.util.UserUtil;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Inherits admin, rp, rpId and origin from StubServerTest; rpId and rp are new for every test, so
 * no test sees another test's RP.
 */
class AdminServiceTest extends StubServerTest {

    @Test
    void createsReadsAndDeletesRps() {
        // createRp already made this RP, so the fetched info must equal what rpInfo builds for it,
        // origin set and all-null policy included.
        RpInfoDto info = admin.getRpInfo(rpId);
        assertEquals(rpInfo(rpId, origin), info);
        // The listing may hold RPs from other tests on the same server, so only membership is
        // checked.
        assertTrue(admin.getRpInfoList().getRps().contains(info));
        // Creating the same RP a second time is a conflict: the status is 409 and the error body
        // carries 409 as its code.
        assertEquals(409, admin.createRpInfoWithError(info, 409).getError().getCode());
        // The project's @RpId constraint rejects an upper-case RP id.
        String message = admin.createRpInfoWithError(rpInfo("Example.com", origin), 400).getError().getMessage();
        assertEquals("id must be a valid RP ID", message);
        // A token other than the one the stub was started with is refused with 401, even for an RP
        // that exists.
        new AdminService(baseUrl, "wrong-token").getRpInfoWithError(rpId, 401);

        // Delete answers with the removed RP's id, and the lookup that follows gets 404.
        assertEquals(rpId, admin.deleteRpInfo(rpId).getRpId());
        admin.getRpInfoWithError(rpId, 404);
    }

    @Test
    void addsAndDeletesOrigins() {
        // A second origin on a subdomain of the RP id, next to the one createRp registered.
        OriginDto second = new OriginDto("https://login." + rpId);
        admin.addOrigin(rpId, second);
        // Origins come back as a set, so the order in which they were added does not matter.
        assertEquals(Set.of(origin, second.getOrigin()), admin.getOrigins(rpId).getOrigins());
        // Adding an origin the RP already has gives 409, and adding to an RP the server does not
        // know gives 404.
        admin.addOriginWithError(rpId, second, 409);
        admin.addOriginWithError("unknown.example.com", second, 404);

        admin.deleteOrigin(rpId, second);
        assertEquals(Set.of(origin), admin.getOrigins(rpId).getOrigins());
        // Deleting an origin that is already gone gives 404.
        admin.deleteOriginWithError(rpId, second, 404);
    }

    @Test
    void updatesPolicyAndDefaultOptions() {
        // The first argument, acceptableAuthenticators, may not be an empty set when present (see
        // ConstraintsTest), so it carries one UUID; the null field must come back null for the
        // equality below to hold.
        PolicyInfoDto policy = new PolicyInfoDto(Set.of("00000000-0000-0000-0000-000000000000"), null, true, false,
                Set.of(AttestationTypeDto.BASIC));
        admin.updatePolicyInfo(rpId, policy);
        // The value read back must equal the one sent, field for field.
        assertEquals(policy, admin.getPolicyInfo(rpId));
        admin.getPolicyInfoWithError("unknown.example.com", 404);

        // Platform attachment with resident key required, direct attestation, a client-device
        // hint, the packed format only, ES256 only, user verification required, and 30000L as the
        // last value.
        DefaultOptionsDto defaults = new DefaultOptionsDto(
                new AuthenticatorSelectionCriteriaDto(AuthenticatorAttachmentDto.PLATFORM, ResidentKeyRequirementDto.REQUIRED, null),
                AttestationConveyancePreferenceDto.DIRECT, List.of(PublicKeyCredentialHintDto.CLIENT_DEVICE),
                List.of(AttestationFormatIdentifierDto.PACKED),
                List.of(new PublicKeyCredentialParametersDto(PublicKeyCredentialTypeDto.PUBLIC_KEY, COSEAlgorithmIdentifierDto.ES256)),
                UserVerificationRequirementDto.REQUIRED, 30000L);
        admin.updateDefaultOptions(rpId, defaults);
        assertEquals(defaults, admin.getDefaultOptions(rpId));
        admin.getDefaultOptionsWithError("unknown.example.com", 404);

        // The request leaves these out, so the RP's defaults fill them in.
        PublicKeyCredentialCreationOptions creation = rp.getRegistrationOptions(
                UserUtil.generate(), null, null, null, null, false).getOptions();
        assertEquals(AttestationConveyancePreference.DIRECT, creation.getAttestation());
        assertEquals(ResidentKeyRequirement.REQUIRED, creation.getAuthenticatorSelection().getResidentKey());
        assertEquals(List.of(PublicKeyCredentialHint.CLIENT_DEVICE), creation.getHints());
        assertEquals(List.of(AttestationFormatIdentifier.PACKED), creation.getAttestationFormats());
        // Only ES256 was stored, so the creation options offer exactly one parameter entry.
        assertEquals(1, creation.getPubKeyCredParams().size());
        // Authentication options requested with every argument null also take the stored user
        // verification requirement.
        assertEquals(UserVerificationRequirement.REQUIRED,
                rp.getAuthenticationOptions(null, null, null, null).getOptions().getUserVerification());
    }

    @Test
    void pagesTheRpsCredentials() throws Exception {
        String userId = UserUtil.generate().getId();
        // Three credentials with random ids for one user; the RP starts empty, so the count is
        // known.
        for (int i = 0; i < 3; i++) {
            rp.migrateCredential(legacyCredential(userId));
        }
        // With page, size and sort left null, all three come back. The ids are sorted here so they
        // can be compared with a page sorted by credentialId.
        List<String> ids = admin.getCredentials(rpId, null, null, null).getContent().stream()
                .map(CredentialDto::getCredentialId).sorted().collect(Collectors.toList());
        assertEquals(3, ids.size());

        // Page 0 of size 2 must hold the two smallest ids: of ids a, b and c it holds a and b.
        // This holds only if the server sorts in the same ascending String order as sorted().
        PageResponseDto<CredentialDto> first = admin.getCredentials(rpId, 0, 2, "credentialId");
        assertEquals(ids.subList(0, 2), first.getContent().stream().map(CredentialDto::getCredentialId).collect(Collectors.toList()));
    }
}
