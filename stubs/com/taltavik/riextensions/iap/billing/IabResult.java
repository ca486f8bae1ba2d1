/*
 * Stand-in for IabResult of the in-app billing v3 helper (the project's riextensions.iap.billing
 * package, copied from Google's billing sample, not part of this tree). Only the members the game
 * calls.
 */
package com.taltavik.riextensions.iap.billing;

/**
 * Outcome of a billing operation: a billing response code (0 OK, 1 user cancelled, 3 billing
 * unavailable, 7 item already owned, 8 item not owned) and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	/**
	 * Keeps the message as given; the sample's IabResult adds the response description to it.
	 */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
