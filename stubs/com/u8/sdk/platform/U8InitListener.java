/*
 * Stand-in for com.u8.sdk.platform.U8InitListener of the U8 SDK (the channel payment and sign-in
 * SDK, shipped as a jar outside Maven, not available here). Only the callback the game uses.
 */
package com.u8.sdk.platform;

/**
 * Receives the SDK's results; the payment result arrives only here.
 */
public interface U8InitListener {
	void onPayResult(int code, String msg);
}
