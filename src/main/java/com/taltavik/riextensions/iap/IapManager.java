/*
 * Turns asynchronous in-app billing into blocking calls. init registers the manager as an activity
 * listener and starts IabHelper setup. The setup callback sets iapReady, and waitForSetup polls
 * that flag once a second before any product query or purchase. purchaseProduct launches the
 * purchase flow and polls purchaseDone. onPurchaseFinished sets that flag after onActivityResult
 * hands the activity result to IabHelper, so the blocking methods must not hold up the thread that
 * delivers those callbacks. A purchase that comes back is checked with the validation server
 * before an IapPurchase is returned. All state is static, so only one purchase can be in progress
 * at a time.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.ActivityListener;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.iap.billing.IabHelper;
import com.taltavik.riextensions.iap.billing.IabResult;
import com.taltavik.riextensions.iap.billing.Inventory;
import com.taltavik.riextensions.iap.billing.Purchase;
import com.taltavik.riextensions.iap.billing.SkuDetails;
import com.taltavik.riextensions.ui.dialogs.Dialog2;
import com.taltavik.riextensions.ui.dialogs.MessageBox;
import com.taltavik.riextensions.ui.dialogs.views.ProgressDialog;
import com.taltavik.riextensions.utilities.EventBundle;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IapManager implements ActivityListener, IabHelper.PurchaseListener {

	public static boolean		iapReady;
	/**
	 * When true, the next onPause leaves dialog showing; onPause resets it to false either way.
	 */
	public static boolean		suppressPause	= false;
	public static Dialog2		dialog;
	private static IapManager	instance		= null;
	/**
	 * Raw billing response from onPurchaseFinished. It is -1 until a purchase finishes, and
	 * mapResponseCode turns that into 105.
	 */
	private static int			responseCode;
	private static Activity		activity;
	private static IabHelper	billingHelper;
	private static boolean		purchaseDone;
	private static Purchase		lastPurchase;
	/**
	 * Set when onPause hides the dialog; cleared by init and waitForSetup.
	 */
	private static boolean		pauseHandled	= false;
	/**
	 * Purchase validation server; the system property "riextensions.validationUrl" replaces it.
	 */
	public static String		validationUrl	= System.getProperty("riextensions.validationUrl", "http://game-services.example/iap/validate_iap/validate.php");
	private IapManager() {

	}

	/**
	 * Maps a billing response code to the extension's own result code.
	 */
	private static int mapResponseCode(int actualResponseCode) {
		// Codes 0, 1, 7 and 8 map to 101 to 104; every other code, including the -1 set before a
		// purchase, maps to 105. For example, 7 becomes 103 and 3 becomes 105.
		final int resultOK = 101;
		final int resultUserCanceled = 102;
		final int resultAlreadyOwned = 103;
		final int resultNotOwned = 104;
		final int resultError = 105;
		switch (actualResponseCode) {
			case 0:
				return resultOK;
			case 1:
				return resultUserCanceled;
			case 7:
				return resultAlreadyOwned;
			case 8:
				return resultNotOwned;
		}

		return resultError;
	}

	/**
	 * Returns null when the purchase fails, is cancelled or fails verification, and shows a
	 * message box for each outcome.
	 */
	public static IapPurchase purchaseProduct(String id, String developerPayload) {
		
		Logger.log("IAP purchaseProduct");
		waitForSetup();
		
		IapPurchase purchase = null;
		try {
			
			// Reset before launching so a result left from an earlier purchase is not read as this
			// one.
			purchaseDone = false;
			responseCode = -1;
			lastPurchase = null;
			billingHelper.launchPurchaseFlow(activity, id, "inapp", 100, getInstance(), developerPayload);
			// Loops until onPurchaseFinished sets purchaseDone; there is no timeout.
			while (!purchaseDone) {
				Utility.sleep(1000);
			}
			
			
			EventBundle event = new EventBundle();
			event.put("product ID", id);
			if (lastPurchase == null) {
				event.put("purchaseStatus", "null");
			} else {
				event.put("purchaseStatus", lastPurchase.getPurchaseState());
			}
			Analytics.logEventWithLaunchCount("RIE_IAP_purchase", event, false);
			
			boolean needsRestore = false;
			// Already owned (raw 7, mapped 103) with no purchase object: the owned purchase is
			// looked up in the inventory and reported as a restore.
			if (lastPurchase == null && getResponseCode() == 103) {
				IapProduct[] products = getProductInfoById(new String[] { id });
				if (products != null) {
					lastPurchase = (Purchase) products[0].purchases.rootPurchase;
					needsRestore = true;
				}
			}
			
			if (lastPurchase == null) { //+ purchase failed
				if (getResponseCode() == 102) {
					MessageBox.show(9999, "Failed", "Purchase cancelled.", new String[] { "Ok" }, null, null);
				} else {
					MessageBox.show(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@game-services.example",
							new String[] { "Ok" }, null, null);
				}
			} else { //+ purchase was successful
				if (verifyPurchase(lastPurchase)) {
					if (needsRestore) {
						MessageBox.show(9999, "Success", "You have already purchased this item.", new String[] { "Ok" }, null, null);
					} else {
						MessageBox.show(9999, "Success", "Purchase Successful, Thank you!", new String[] { "Ok" }, null, null);
					}
					purchase = new IapPurchase(lastPurchase.getOrderId(), lastPurchase.getPackageName(), lastPurchase.getPurchaseTime(), lastPurchase.getPurchaseState(),
							lastPurchase.getDeveloperPayload(), lastPurchase.getToken(), lastPurchase.getSignature(), lastPurchase);

				} else {
					MessageBox.show(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@game-services.example", new String[] { "Ok" }, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.logError("IAP->purchaseProduct", e);
		}

		return purchase;
	}

	/**
	 * Shows a progress dialog during the check and returns false at once when there is no network.
	 * An empty or null developer payload is replaced by the device UID. The POST body sends the
	 * SKU as app_id and the package name as product_id.
	 */
	private static boolean verifyPurchase(Purchase purchase) {
		
		Dialog2 loadingDialog = new ProgressDialog(0);
		loadingDialog.setMessage("Please wait...");
		loadingDialog.setVisible(true);
		if (!Utility.isNetworkConnected()) {
			MessageBox.show(-1, "Error", "Please check your internet connection", new String[] { "OK" }, null, null);
			loadingDialog.setVisible(false);
			return false;
		}
		Logger.log("Utility.java >>> Verifying purchase");
		String devPayload = purchase.getDeveloperPayload();
		if (devPayload == null || devPayload.equals("")){
			devPayload = Utility.getDeviceUid();
		}
		String response = Utility.httpRequest(validationUrl, "app_id=" + purchase.getSku() + "&product_id=" + purchase.getPackageName() + "&purchase_id="
				+ purchase.getToken() + "&developer_payload=" + devPayload, "POST");
		loadingDialog.setVisible(false);

		// No response from the validation server is treated as a valid purchase
		if (response == null) {
			return true;
		}

		try {
			JSONObject jobj = new JSONObject(response);
			Object purchaseStatus = jobj.get("is_valid_purchase");
			// When the response parses, the purchase is valid only if "is_valid_purchase" equals
			// the string "1".
			if (!purchaseStatus.equals("1")) {
				Logger.log("Verifying purchase failed");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		Logger.log("Verifying purchase successful");
		return true;
	}

	/**
	 * Builds one IapProduct per requested id, in the same order. Any Throwable while handling any
	 * id makes the whole result null rather than a partial array.
	 */
	public static IapProduct[] getProductInfoById(String[] id) {
		Logger.log("IAP getProductInfoById");
		waitForSetup();
		IapProduct[] result = null;
		try {
			List<String> skuList = new ArrayList<String>();
			for (int i = 0; i < id.length; i++) {
				skuList.add(id[i]);
			}
			// Passing true asks for SKU details of skuList along with owned purchases.
			Inventory inventory = billingHelper.queryInventory(true, skuList);
			result = new IapProduct[id.length];
			for (int i = 0; i < id.length; i++) {
				SkuDetails sku = inventory.getSkuDetails(id[i]);
				String productid = sku.getProductId();
				String price = sku.getPrice();
				String currencyCode = sku.getCurrencyCode();
				String description = sku.getDescription();
				String title = sku.getTitle();
				Purchase p = inventory.getPurchase(id[i]);
				IapPurchase rootPurchase = null;
				// rootPurchase is set only when the inventory holds a purchase for this id.
				if (p != null) {
					rootPurchase = new IapPurchase(p.getOrderId(), p.getPackageName(), p.getPurchaseTime(), p.getPurchaseState(), p.getDeveloperPayload(), p.getToken(), p.getSignature(), p);
				}
				result[i] = new IapProduct(title, productid, description, price, currencyCode, rootPurchase);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Utility.logError("IAP->getProductInfoById", t);
			result = null;
		}

		return result;

	}

	/**
	 * Resets the flags before setup. If "iap_publickey" is missing it returns before setup, so
	 * iapReady stays false and waitForSetup keeps waiting.
	 */
	public static void init() {
		Logger.log("IAP init");
		iapReady = false;
		suppressPause = false;
		pauseHandled = false;
		AppCore.extensions.add(new IapManager());
		try {
			if (AppCore.idsDictionary.get("iap_publickey") == null) {
				Logger.log("iap_publickey NOT FOUND !!!");
				return;
			}
			Logger.log("init IAP");
			activity = (Activity) AppCore.activity;
			String billingKey = (String) AppCore.idsDictionary.get("iap_publickey");
			billingHelper = new IabHelper(activity, billingKey);
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result == null || result.isSuccess()) {
						Logger.log("In-app Billing is set up OK");
					} else {
						Logger.log("In-app Billing setup FAILED!!!!");
					}
					// Set on failure too, so waiting calls resume; their own try blocks then deal
					// with a helper that did not set up.
					iapReady = true;
					if (billingHelper != null) {
						billingHelper.setReady(true);
					}
				}
			});
			AppCore.extensions.add(IapManager.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
			Utility.logError("IAP->init", e);
		}
	}

	public static int getResponseCode() {
		Logger.log("IAP getReponseCode, ActualResponse = " + responseCode);
		return mapResponseCode(responseCode);
	}

	private static IapManager getInstance() {
		if (instance == null) {
			instance = new IapManager();
		}
		return instance;
	}

	/**
	 * There is no timeout: iapReady becomes true only in the setup callback.
	 */
	private static void waitForSetup() {
		if (!iapReady) {
			Logger.log("IAP not initialized, waiting...");
		}
		while (!iapReady) {
			Utility.sleep(1000);
		}
		pauseHandled = false;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
		try {
			Logger.log("IAP onActivityResult " + requestCode);
			// Every activity result is forwarded; the request code 100 given to launchPurchaseFlow
			// travels with it.
			billingHelper.handleActivityResult(requestCode, resultCode, (Intent) data);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		try {
			// Result fields are written before purchaseDone, the flag that releases the loop in
			// purchaseProduct.
			responseCode = result.getResponse();
			lastPurchase = purchase;
			purchaseDone = true;
			Logger.log("<<IAP Debug>> onIapPurchaseFinished ResponseCode = " + responseCode + " Purchase = " + lastPurchase);
			EventBundle event = new EventBundle();
			if(purchase != null) {
				event.put("productID", purchase.getSku());
				event.put("purchaseStatus", purchase.getPurchaseState());
				event.put("purchaseTime", purchase.getPurchaseTime());
			}else {
				event.put("productID", "null");
			}
			
			Analytics.logEventWithLaunchCount("RIE_IAP_Purchase_finished", event, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestart(Object data) {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause(Object data) {
		// Hides dialog on a pause unless suppressPause asked to skip this one.
		if (!suppressPause && dialog != null) {
			dialog.setVisible(false);
			pauseHandled = true;
		}
		suppressPause = false;
	}

	@Override
	public void onResume(Object data) {

	}

	@Override
	public void onDestroy(Object data) {
		try {
			// After this billingHelper is null, so later billing calls throw inside their try
			// blocks.
			if (billingHelper != null) {
				billingHelper.dispose();
			}
			billingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
