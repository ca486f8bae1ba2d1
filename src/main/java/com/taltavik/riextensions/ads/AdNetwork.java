package com.taltavik.riextensions.ads;

/**
 *	Implement this class for every new ad network
 */
public abstract class AdNetwork {
	/**
	 * returns true if the ad got downloaded successfully, false otherwise
	 * 
	 * @param adspot name of the ad spot
	 * @param networkConfig ad unit id for the network
	 * @return true if the ad got downloaded
	 */
	public abstract boolean load(String adspot, String networkConfig);
	/**
	 * called when loading the ad took longer than its timeout
	 */
	public abstract void cancel();
};
