/*
 * Stand-in for Inventory of the in-app billing v3 helper (the project's riextensions.iap.billing
 * package, copied from Google's billing sample, not part of this tree). Only the members the game
 * calls.
 */
package com.taltavik.riextensions.iap.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an inventory query: the listed products and the ones the user owns, by SKU.
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getProductId(), details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}
}
