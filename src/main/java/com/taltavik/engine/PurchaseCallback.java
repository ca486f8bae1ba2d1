package com.taltavik.engine;

/**
 *         Callback used by the StoreManager purchase methods.
 */
public interface PurchaseCallback {

    /**
     * Called when the purchased item has been granted.
     */
    void onComplete();

}
