package com.taltavik.riextensions.iap;

/**
 * A completed purchase as the game sees it: the product that was bought.
 */
public class Purchase {
	/**
	 * IapPurchase fills this from the billing purchase's SKU.
	 */
	public String productId;
}
