/*
 * Stand-in for com.u8.sdk.platform.U8Platform of the U8 SDK (the channel payment and sign-in SDK,
 * shipped as a jar outside Maven, not available here). Only the members the game calls.
 *
 * There is no payment service here: every payment is answered failed (CODE_PAY_FAIL) through the
 * init listener, so nothing is ever granted. Only a test may make it answer paid, through
 * answerPaidForTest. The channel has no exit dialog of its own, so exitSDK hands over to the
 * game's at once.
 */
package com.u8.sdk.platform;

import android.app.Activity;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8Code;

public class U8Platform {
	private static U8Platform instance;
	private static boolean answerPaid = false;

	private U8InitListener listener;
	private PayParams lastPayParams;

	public static U8Platform getInstance() {
		if (instance == null)
			instance = new U8Platform();
		return instance;
	}

	public void init(Activity activity, U8InitListener listener) {
		this.listener = listener;
	}

	/**
	 * There is no channel account service; nobody is signed in.
	 */
	public void login(Activity activity) {
	}

	public void exitSDK(U8ExitListener listener) {
		listener.onGameExit();
	}

	/**
	 * The result arrives inside this call, before pay returns, unlike the channel SDK, which
	 * answers later from its payment screen.
	 */
	public void pay(Activity activity, PayParams params) {
		lastPayParams = params;
		if (listener == null)
			return;
		if (answerPaid)
			listener.onPayResult(U8Code.CODE_PAY_SUCCESS, "paid " + params.getProductId());
		else
			listener.onPayResult(U8Code.CODE_PAY_FAIL, "payment service not available");
	}

	/** The last order handed to pay, null before the first. */
	public PayParams getLastPayParams() {
		return lastPayParams;
	}

	/** Test hook: payments are answered paid (true) or failed (false, the default). */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
