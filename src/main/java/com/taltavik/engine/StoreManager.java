/*
 * Runs in-app purchase flows through IapManager on background threads: restoring the full game,
 * buying it and buying a keycard. Each flow first looks up the product and treats any non-null
 * purchases array as already owned, granting the item without a new purchase. Otherwise it
 * requests a purchase and grants the item only when the returned purchase carries the matching
 * product id. The purchase flows show a progress indicator after starting their thread and hide it
 * in a finally block.
 */
package com.taltavik.engine;

import com.taltavik.gameobject.MainScreen;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.iap.IapProduct;
import com.taltavik.riextensions.iap.Purchase;

/**
 * Simple class which is used for store purchase of items.
 */
public class StoreManager {

    /**
     * Written by the purchase threads and not synchronised; each call overwrites the result of the
     * previous one.
     */
    public static Purchase lastPurchase;
    public static int lastResultCode = 0;

    public static void restorePurchases() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IapProduct[] products = IapManager.getProductInfoById(new String[]{"full_game"});

                    if (products != null && products.length > 0) {
                        if (products[0] != null && products[0].purchases != null) {
                            // Two preference entries are written and firstLaunch is raised only
                            // when the product already shows purchases; a restore reports no
                            // result to the caller.
                            GamePrefs.putString("SYS_LINUX_64", "1A4");
                            GamePrefs.putString("SYS_LINUX_32", null);
                            GameManager.firstLaunch = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including one from the lookup, is reported through
                    // AnimRegistry.showError.
                    AnimRegistry.showError("Storage purchase parameters saving failed", e);
                }
            }
        }
        ).start();
    }

    public static void buyFullGame(final PurchaseCallback p) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    IapProduct[] products = IapManager.getProductInfoById(new String[]{"full_game"});

                    if (products != null && products.length > 0) {
                        if (products[0] != null && products[0].purchases != null) {
                            GamePrefs.putString("SYS_LINUX_32", null);
                            p.onComplete();
                            // Returning from the try block still runs the finally block, so the
                            // progress indicator is hidden on this path as well.
                            return;
                        }
                    }

                    lastPurchase = IapManager.purchaseProduct("full_game", null);
                    lastResultCode = IapManager.getResponseCode();
                    if (lastPurchase != null && lastPurchase.productId.equals("full_game")) {
                        AnimRegistry.showMessage("Barren Lab", "Purchase Successful");
                        GamePrefs.putString("SYS_LINUX_32", null);

                        p.onComplete();
                    } else if (lastResultCode == 105) {
                        AnimRegistry.showMessage("Barren Lab", "Purchase Failed");
                    }
                } catch (Exception e) {
                    AnimRegistry.showError("Purchase error", e);
                } finally {
                    AnimRegistry.hideProgress();
                }
            }
        }
        ).start();
        AnimRegistry.showProgress("Purchase in progress", false);
    }

    public static void buyKeycard(final PurchaseCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IapProduct[] products = IapManager.getProductInfoById(new String[]{"get_keycard"});

                    if (products != null && products.length > 0) {
                        if (products[0] != null && products[0].purchases != null) {
                            // Assumes a world with a player already exists; the keycard is granted
                            // before the callback, which runs on this worker thread rather than
                            // the rendering thread.
                            MainScreen.world.player.addKeyCards(1);
                            callback.onComplete();
                            return;
                        }
                    }

                    lastPurchase = IapManager.purchaseProduct("get_keycard", null);
                    lastResultCode = IapManager.getResponseCode();
                    if (lastPurchase != null && lastPurchase.productId.equals("get_keycard")) {

                        MainScreen.world.player.addKeyCards(1);
                        callback.onComplete();
                    } else if (lastResultCode == 105) {
                        AnimRegistry.showMessage("Barren Lab", "Purchase Failed");
                    }
                } catch (Exception e) {
                    AnimRegistry.showError("Purchase error", e);
                } finally {
                    AnimRegistry.hideProgress();
                }
            }
        }
        ).start();
        AnimRegistry.showProgress("Purchase in progress", false);
    }
}
