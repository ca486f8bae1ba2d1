/*
 * Callbacks AdManager's download threads fire when a spot's waterfall ends with an ad or with
 * none.
 */
package com.taltavik.riextensions.ads;

public interface AdListener {
	public void onAdLoaded(String adspot);
	public void onAdFailed(String adspot);
}
