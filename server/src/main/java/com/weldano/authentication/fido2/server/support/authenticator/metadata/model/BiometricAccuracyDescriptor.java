package com.weldano.authentication.fido2.server.support.authenticator.metadata.model;

import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.Value;

@RequiredArgsConstructor
@ToString
@Value
public class BiometricAccuracyDescriptor {

	/**
	 * This entry can be used by FIDO Servers and other relying parties to decide if the performance of the user verification method is sufficient for their use case.
	 * The value is represented in FRR * 1,000,000 (example: FRR == 1/100000 would be encoded as 10).
	 *
	 * This entry does not claim conformance with the referenced standards and is for self-attestation (by the vendor) only.
	 * If available.
	 */
	private final Long selfAttestedFRR;
	
	/**
	 * This entry can be used by FIDO Servers and other relying parties to decide if the performance of the user verification method is sufficient for their use case.
	 * The FAR is attained when setting the decision threshold of the matcher to a value that equals the presentation attack detection use case and uses the highest possible security level.
	 * This means the biometric system described by this Metadata statement uses the same threshold to reject presentation attacks and consequently claims that the system is capable of acting as a presentation attack detector (PAD) or liveness detector.
	 * The value is represented in FAR * 1,000,000 (example: FAR == 1/100000 would be encoded as 10).
	 *
	 * The FAR is a criterion to accept or reject a normal biometric user verification operation as well as a biometric presentation attack detection operation.
	 * If the system claims that it can be used as PAD mechanism, then the operator SHOULD configure the authenticator to the highest possible security level resulting in the certified, tested or claimed rejection rate for presentation attacks.
	 *
	 * This entry does not claim conformance with the referenced standards and is for self-attestation (by the vendor) only.
	 * If available
	 */
	private final Long selfAttestedFAR;
	
	/**
	 * The maximum number of different enrollments the authenticator supports for this modality.
	 */
	private final Integer maxTemplates;

	/**
	 * How often a user verification method can be retried until it is blocked.
	 */
	private final Integer maxRetries;

	/**
	 * The authenticator will slow operation on repeated verification failures. This value defines when the slowdown occurs. The number defines the amount of failed retries (maxRetries) before blocking (which could occur when reaching maxRetries).
	 *
	 * For example, if the slowdown occurs after 3 failed verification attempts (2 failed verification attempts with success on the 3rd attempt requires blockSlowdown <= 2):
	 *		maxRetries == X && blockSlowdown == Y -> delay_time == base_delay * 2^(Y-1)
	 *		maxRetries == 5 && blockSlowdown == 3 means the first two failed verifcation attempts have no effect on response timing, and subsequent fails will result in delay:
	 *		No Fail => 0 sec delay, can reverify immediately
	 *		1st Fail => 0 sec delay, can reverify immediately (maxRetries == 5)
	 *		2nd Fail => 0 sec delay, can reverify immediately (maxRetries == 5)
	 *		3rd Fail => 0.2 sec delay, cannot reverify yet (maxRetries == 5) //note '^' is exponent operator, not the intersection operator ^
	 *		4th Fail => 0.4 sec delay, cannot reverify yet (maxRetries == 5)
	 *		5th Fail => 0.8 sec delay, cannot reverify yet, block additional verifications in future
	 *			subsequent fail attempts are always denied as the modality is blocked
	 *		6th Fail => blocked
	 *
	 * If a value was provided, the measurement units and root of exponentially-increasing delay are defined by the metadata statement fields attemptTimeUnit and baseDelay, respectively.
	 */
	private final Integer blockSlowdown;
}
