/*
 * Stand-in for com.flurry.android.FlurryConsent of the Flurry analytics SDK, which is not
 * bundled. Only the members the game calls.
 */
package com.flurry.android;

import java.util.Map;

/**
 * The user's consent: whether GDPR applies and the consent strings by framework.
 */
public class FlurryConsent {
	final boolean isGdprScope;
	final Map<String, String> consentStrings;

	public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
		this.isGdprScope = isGdprScope;
		this.consentStrings = consentStrings;
	}
}
