/*
 * Holds the fields of one billing result. The constructor also fills the inherited productId from
 * the wrapped billing purchase.
 */
package com.taltavik.riextensions.iap;

/**
 * A purchase handed out by IapManager; rootPurchase is the billing helper's own purchase, from
 * which the product id is taken.
 */
public class IapPurchase extends Purchase {
	public String orderId;
	public String packageName;
	public long purchaseTime;
	public int purchaseState;
	public String developerPayload;
	public String token;
	public String signature;
	public Object rootPurchase;

	public IapPurchase(String orderId, String packageName, long purchaseTime, int purchaseState, String developerPayload, String token,
			String signature, Object rootPurchase) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.token = token;
		this.signature = signature;
		this.rootPurchase = rootPurchase;
		// rootPurchase must be a billing Purchase: another type throws ClassCastException, and
		// null throws NullPointerException.
		this.productId = ((com.taltavik.riextensions.iap.billing.Purchase) rootPurchase).getSku();
	}

	@Override
	public String toString() {
		// Only the product, order, time and state are printed; token, signature, payload and
		// package name are left out.
		return "IapPurchase [productId=" + productId + ", orderId=" + orderId + ", purchaseTime=" + purchaseTime + ", purchaseState=" + purchaseState + "]";
	}
}
