/*
 * Holds one product's store details and its purchase, if it is owned, as built by
 * IapManager.getProductInfoById; toString prints every field.
 */
package com.taltavik.riextensions.iap;

public class IapProduct {

	public String productName;
	public String productId;
	public String description;
	public String price;
	public String currencyCode;
	/**
	 * A single purchase, or null when the product is not owned.
	 */
	public IapPurchase purchases;
	
	public IapProduct(String productName, String productId, String description, String price, String currencyCode,
			IapPurchase purchases) {
		this.productName = productName;
		this.productId = productId;
		this.description = description;
		this.price = price;
		this.currencyCode = currencyCode;
		this.purchases = purchases;
	}

	public String toString() {
		return "IAPProduct [name=" + productName + ", productId=" + productId + ", description=" + description + ", price=" + price +
		                  ", currencyCode=" + currencyCode +", purchases=" + purchases + "]";
	}
	
}
