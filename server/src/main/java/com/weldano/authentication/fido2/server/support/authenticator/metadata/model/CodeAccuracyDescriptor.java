package com.weldano.authentication.fido2.server.support.authenticator.metadata.model;

import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.Value;

/**
 * Immutable PIN-style descriptor; base and minLength are primitive ints, so they can never be null
 * and fall back to 0 if the source omits them.
 */
@RequiredArgsConstructor
@ToString
@Value
public class CodeAccuracyDescriptor {

	/**
	 * if the numeric system is decimal, this would be set to 10
	 */
	private final int base;

	/**
	 * the minimum number of digits of the PIN, e.g. 4 or 5. In case of variable length PINs, this value indicates the minimum length.
	 */
	private final int minLength;

	/**
	 * how often a user may try to verify against this authenticator with this modality (e.g. how often can a wrong PIN be entered) until the user verification method is blocked.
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
