/*
 * Stand-in for com.u8.sdk.platform.U8ExitListener of the U8 SDK (the channel payment and sign-in
 * SDK, shipped as a jar outside Maven, not available here).
 */
package com.u8.sdk.platform;

/**
 * Called when the channel has no exit dialog of its own, so the game shows its own.
 */
public interface U8ExitListener {
	void onGameExit();
}
