/*
 * Stand-in for SkuDetails of the in-app billing v3 helper (the project's riextensions.iap.billing
 * package, copied from Google's billing sample, not part of this tree). Only the members the game
 * calls.
 */
package com.taltavik.riextensions.iap.billing;

/**
 * Store listing of one product.
 */
public class SkuDetails {
	private final String productId;
	private final String title;
	private final String description;
	private final String price;
	private final String currencyCode;

	/**
	 * This stub takes the fields directly; the sample's SkuDetails parses them from the listing
	 * JSON.
	 */
	SkuDetails(String productId, String title, String description, String price, String currencyCode) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.price = price;
		this.currencyCode = currencyCode;
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
