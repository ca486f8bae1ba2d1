/*
 * Stand-in for Purchase of the in-app billing v3 helper (the project's riextensions.iap.billing
 * package, copied from Google's billing sample, not part of this tree). Only the members the game
 * calls.
 */
package com.taltavik.riextensions.iap.billing;

/**
 * One bought product, as the billing service reports it. Purchase state 0 means purchased.
 */
public class Purchase {
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final String signature;

	/**
	 * This stub takes the fields directly, unlike the sample's Purchase, which parses them from
	 * the purchase JSON and signature.
	 */
	Purchase(String orderId, String packageName, String sku, long purchaseTime, int purchaseState, String developerPayload, String token,
			String signature) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.token = token;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(sku " + sku + ", order " + orderId + ", state " + purchaseState + ")";
	}
}
