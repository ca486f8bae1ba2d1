/*
 * Stand-in for com.u8.sdk.U8Code of the U8 SDK (the channel payment and sign-in SDK, shipped as
 * a jar outside Maven, not available here): the result codes it reports.
 */
package com.u8.sdk;

public class U8Code {
	public static final int CODE_PAY_SUCCESS = 10;
	public static final int CODE_PAY_FAIL = 11;
}
