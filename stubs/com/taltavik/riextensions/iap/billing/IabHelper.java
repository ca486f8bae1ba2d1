/*
 * Stand-in for IabHelper of the in-app billing v3 helper (the project's riextensions.iap.billing
 * package, copied from Google's billing sample over the Play billing service, not part of this
 * tree). Only the members the game calls.
 *
 * There is no billing service here: setup reports "billing unavailable" and every purchase is
 * answered unpaid (response 3, no purchase), so nothing is ever granted. Only a test may make it
 * answer paid, through answerPaidForTest / ownForTest. Every callback is made before the call
 * returns, so no caller waits for ever.
 */
package com.taltavik.riextensions.iap.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(IabResult result, Purchase info);
	}

	/** SKUs whose purchase a test has made answer paid. */
	private static final Set<String> paidSkus = new HashSet<String>();
	/** SKUs bought (by a paid answer or a test), with their purchase. */
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static int orderCount = 0;

	private final Context context;
	private final String publicKey;
	private boolean ready;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.publicKey = base64PublicKey;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, PurchaseListener listener, String developerPayload) {
		IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (owned.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
			} else if (paidSkus.contains(sku)) {
				orderCount++;
				purchase = new Purchase("order." + orderCount, context.getPackageName(), sku, System.currentTimeMillis(), 0, developerPayload,
						"token." + orderCount, "");
				owned.put(sku, purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable: " + sku + " not bought");
			}
		}
		// The real helper calls the listener later, from handleActivityResult after the purchase
		// activity; this stub calls it here.
		listener.onPurchaseFinished(result, purchase);
	}

	/**
	 * Lists the given SKUs the service knows (the ones a test made payable or owned), with the
	 * purchase of each owned one. Without a billing service the inventory is empty.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : moreSkus) {
				if (querySkuDetails && (paidSkus.contains(sku) || owned.containsKey(sku)))
					inventory.addSkuDetails(new SkuDetails(sku, sku, sku, "", ""));
				if (owned.containsKey(sku))
					inventory.addPurchase(owned.get(sku));
			}
		}
		return inventory;
	}

	/**
	 * Purchases finish inside launchPurchaseFlow, so no activity result is ever pending.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		ready = false;
	}

	/** Test hook: purchases of these SKUs are answered paid from now on. */
	public static synchronized void answerPaidForTest(String... skus) {
		for (String sku : skus)
			paidSkus.add(sku);
	}

	/** Test hook: these SKUs count as bought earlier (what a restore finds). */
	public static synchronized void ownForTest(String... skus) {
		for (String sku : skus) {
			orderCount++;
			owned.put(sku, new Purchase("order." + orderCount, "", sku, System.currentTimeMillis(), 0, "", "token." + orderCount, ""));
		}
	}

	/** Test hook: back to no billing service: nothing payable, nothing owned. */
	public static synchronized void resetForTest() {
		paidSkus.clear();
		owned.clear();
	}
}
