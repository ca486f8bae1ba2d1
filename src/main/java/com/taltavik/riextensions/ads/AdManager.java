/*
 * Loads ads for named spots by trying an ordered list of networks and stopping at the first one
 * that fills, with a timeout and a cache count for each network that limits how often it is tried.
 * setup() creates the shared bundles, and configureDefaults() fills built-in orders from
 * AppCore.idsDictionary. init() starts a thread that lays orders from AppCore.adOrders over those
 * defaults and then sets initialized. downloadAd() runs on its own thread: it waits for
 * initialized, marks the spot in loadedAds, runs downloadWaterfall up to twice and reports to the
 * listener. All state is static and shared between these threads, so setup() has to run before the
 * other calls.
 */
package com.taltavik.riextensions.ads;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventBundle;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Settings;
import com.taltavik.riextensions.utilities.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
	/**
	 * Called on the download thread, not the caller's thread; onAdLoaded is skipped when this is
	 * null.
	 */
	public static AdListener listener;
	private static boolean enabled=true;
	/**
	 * Per spot: an empty String while a download runs, the loaded AdNetwork once it succeeds, and
	 * no entry otherwise; isDownloading and isDownloaded rely on this.
	 */
	private static EventBundle loadedAds;
	/**
	 * Maps an exact spot name to its CachedCount waterfall; used for every spot that starts with
	 * neither "video" nor "nativeAd".
	 */
	private static EventBundle interstitialOrders;
	/**
	 * Maps a network prefix to a Class that loadAdByName instantiates and casts to AdNetwork; a
	 * prefix with no entry is logged and skipped.
	 */
	private static EventBundle adClasses;
	public static boolean initialized=false;
	public enum AdState{
		showing,
		notshowing
	}
	/**
	 * Gates every non-native load in loadAdWithTimeout: while this is showing, the load polls
	 * every 2 s before it starts.
	 */
	private static AdState adState;
	/**
	 * The same gate for spots containing "native"; changed through setNativeAdState.
	 */
	private static AdState nativeAdState;
	/**
	 * A single array serves every spot starting with "video", so those spots also share cache
	 * counts and flags.
	 */
	private static CachedCount[] videoOrders;
	/**
	 * A single array serves every spot starting with "nativeAd", so those spots share its counts.
	 */
	private static CachedCount[] nativeOrders;
	/**
	 * Loaded from Settings in setup and set by disableInterstitials; it blocks downloadAd for
	 * every spot that does not start with "video".
	 */
	private static boolean adsDisabled =false;

	/**
	 * Needs setup() first, because the parse thread writes into interstitialOrders; it returns at
	 * once while parsing goes on in the background.
	 */
	public static void init(){
		try {
			adState = AdState.notshowing;
			nativeAdState=AdState.notshowing;

			prepareInit();
			prepareNativeInit();
			new Thread(){
				public void run() {
					try {
						parseAdOrders();
						initialized = true;
					} catch (Exception e) {
						// Set even on failure, so downloadAd threads polling this flag carry on
						// with whatever orders configureDefaults left in place.
						initialized = true;
						Logger.logError("AdManager->init->thread",e);
						Utility.logError("AdManager->init->thread",e);
					}
				}
			}.start();
		} catch (Exception e) {
			Logger.logError("AdManager->init",e);
			Utility.logError("AdManager->init",e);
		}
	}
	static void setNativeAdState(AdState state)
	{
		nativeAdState=state;
	}
	public static void setListener(AdListener l){
		listener = l;
	}
	/**
	 * Returns at once; all work happens on a new thread, and results arrive only through the
	 * listener and loadedAds.
	 */
	public static void downloadAd(final String spot) {
		// Only video spots bypass the disable flag; a spot such as "nativeAd1" is blocked just
		// like an interstitial.
		if (!spot.startsWith("video") && adsDisabled) {
			Logger.log(" Interstitial Ads are disabled ");
			return;
		}
		new Thread(){
			public void run() {
				if(!initialized)
					Logger.log("Admanager:"+spot+": (waiting for init to finish)");
				// Polls once a second with no upper bound, waiting until init's thread sets the
				// flag.
				while(!initialized) {
					Utility.sleep(1000);
				}
				if(isDownloaded(spot))
				{
					Logger.log("Ad at spot "+spot+" is already downloaded, returning...");
					return;
				}
				if(isDownloading(spot))
				{
					Logger.log("Ad at spot "+spot+" is already downloading, returning...");
					return;
				}


				try {
					// The empty-String placeholder makes isDownloading true, so later calls for
					// this spot return early until this thread replaces or removes it.
					loadedAds.put(spot, "");

					try{
						AdNetwork loadedAd=null;
						Logger.log("Admanager:"+spot+": (starting download)");
						// Routing is by prefix: "video..." and "nativeAd..." use the shared
						// arrays, and any other spot looks up its own order by its exact name.
						if(spot.startsWith("video"))
						{
							Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
							// The first pass honours cache counts and flags each network that was
							// tried and did not fill; the second pass then tries only the networks
							// that the first pass skipped.
							loadedAd = downloadWaterfall(spot, videoOrders, true);
							Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
							if(loadedAd==null)
							{
								Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
								Logger.log("<<NewAd>> No fill will ignore video ignore list and recache");
								loadedAd=downloadWaterfall(spot, videoOrders, false);
								Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
							}
						}
						else if(spot.startsWith("nativeAd"))
						{
							Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(native)===============");
							loadedAd = downloadWaterfall(spot, nativeOrders, true);
							Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(native)===============");
							if(loadedAd==null)
							{
								Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(native)===============");
								loadedAd=downloadWaterfall(spot, nativeOrders, false);
								Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(native)===============");
							}
						}
						else
						{
							Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
							// An unknown spot gets null here, so downloadWaterfall throws on
							// networks.length and the outer catch clears the placeholder.
							loadedAd = downloadWaterfall(spot, (CachedCount[])interstitialOrders.get(spot), true);
							Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
							if(loadedAd==null)
							{
								Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
								loadedAd=downloadWaterfall(spot, (CachedCount[])interstitialOrders.get(spot), false);
								Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
							}
						}

						// Replacing the placeholder with the AdNetwork moves the spot from
						// downloading to downloaded.
						if(loadedAd!=null){
							loadedAds.put(spot, loadedAd);
							if(listener!=null)
								listener.onAdLoaded(spot);
						}
						else{
							// Removing the placeholder lets a later downloadAd retry this spot.
							loadedAds.remove(spot);
							listener.onAdFailed(spot);
							Logger.log("Admanager:"+spot+": (download failed!!!)");
						}
					}catch(Exception e){
						// Any exception also clears the placeholder, so the spot is not left
						// marked as downloading.
						if(loadedAds.get(spot)!=null)
							loadedAds.remove(spot);
						Logger.logError("AdManager->downloadAd->thread:"+spot,e);
						Utility.logError("AdManager->downloadAd->thread:"+spot,e);
					}
				} catch (Exception e) {
					if(loadedAds.get(spot)!=null)
						loadedAds.remove(spot);
					Logger.logError("AdManager->downloadAd:"+spot,e);
					Utility.logError("AdManager->downloadAd"+spot,e);
				}
			};
		}.start();
	}


	public static void setEnabled(boolean enabled) {
		AdManager.enabled = enabled;
	}
	/**
	 * Returns the AdNetwork only when its load reports success; a missing class, a null unit id, a
	 * false load or any Throwable gives null.
	 */
	private static AdNetwork loadAdByName(String spot,CachedCount order, ViewSlot slot)
	{
		AdNetwork view = null;
		Object c = adClasses.get(order.prefix); 
		String unitID=order.suffix;

		if(c==null)
			Logger.log("Ad implementation class not found for: "+order.prefix);
		else if(unitID==null)
		{
			try
			{
				Logger.log("Ad Unit ID missing"+order.prefix+" spot "+spot);
				EventBundle b=new EventBundle();
				b.put("NetworkName",order.prefix);
				b.put("spot",spot);
				b.put("LaunchCount", AppCore.launchCount);
			}catch (Exception e) {
				Logger.log(order.prefix+"loading adUnitID missing event failed");

			}
		}
		else
		{
			try
			{
				AdNetwork a = (AdNetwork)((Class)c).newInstance();
				// Put into the slot before load starts, so loadAdWithTimeout can call cancel on it
				// if the timeout passes while load is still running.
				slot.view =view = a; 
				Logger.log("Caching "+order.prefix+" ad with spot = "+spot);
				Logger.log("Caching "+order.prefix+" ad with ID = "+unitID);
				if(a.load(spot,unitID))
				{

					Logger.log("Ad loaded"+" : "+order.prefix+" : "+spot);

				}
				else{
					Logger.log("Ad caching failed for:"+order.prefix);
					view = null;
				}
			}
			catch(Throwable e)
			{
				Logger.log("Ad caching failed with exception for:"+order.prefix);
				Logger.logError("adManager->downloadbyName",e);
				view = null;
			}
		}
		return view;
	}
	// Waits while an ad of the same kind is showing, then loads on a worker thread
	// and gives up after the order's timeout (in seconds) or when the app exits.
	private static AdNetwork loadAdWithTimeout(final String spot,final CachedCount order)
	{
		// The gate is chosen by substring: any spot containing "native" waits on nativeAdState,
		// and all others wait on adState.
		if(spot.contains("native"))
		{
			while(nativeAdState==AdState.showing)
			{
				Logger.log("This will have to wait since native ad is showing Currently !! "+spot);
				Utility.sleep(2000);
			}
			Logger.log("Will proceed to download since no native ad was showing "+spot);
		}
		else
		{
			while(adState==AdState.showing)
			{
				Logger.log("This will have to wait since ad is showing Currently !! "+spot);
				Utility.sleep(2000);
			}
			Logger.log("Will proceed to download since no ad was showing "+spot);
		}
		// Shared with the worker thread, which stores the instance early (inside loadAdByName),
		// then the final result, then done.
		final ViewSlot slot=new ViewSlot();
		new Thread(){
			public void run() {
				slot.view=loadAdByName(spot,order,slot);
				slot.done=true;
			}
		}.start();
		// Polls once per second, so limit counts seconds: a limit of 30 gives up after about 30 s.
		for(int i=0;i<order.limit;i++)
		{
			Utility.sleep(1000);
			if(slot.done || AppCore.exiting)
				break;
		}
		AdNetwork view;
		// A worker that finishes after this point still runs to the end, but its result is dropped
		// because null has already been returned.
		if(!slot.done)
		{
			Logger.log("Time out:"+order.prefix+":"+spot);
			if(slot.view!=null)
				slot.view.cancel();
			view=null;
		}
		else
		{
			view=slot.view;
		}
		return view;
	}
	/**
	 * Returns the first network that fills, or null. With isCachedCountActive true, each network
	 * whose count is not used up is tried, its count drops by one per attempt, and an unfilled
	 * network gets active=true. With it false, only networks still at active=false are tried, and
	 * counts are not changed.
	 */
	private static AdNetwork downloadWaterfall(String spot,CachedCount[] networks,boolean isCachedCountActive)
	{
		AdNetwork view=null;
		// If every network was tried and gave no fill in the first pass, nothing is left to retry:
		// the flags are cleared and null is returned.
		if(!isCachedCountActive)
		{
			boolean IdFound=true;
			for(int i=0;i<networks.length;i++)
			{
				if(!networks[i].active)
				{
					IdFound=false;
					break;
				}
			}
			if(IdFound)
			{
				for(int j=0;j<networks.length;j++)
					networks[j].active=false;
				return view;
			}
		}
		else
		{
			// Clears the flags left by the previous call, so active reflects only this pass.
			for(int i=0;i<networks.length;i++)
				networks[i].active=false;
		}


		// Counts are restored only once every network is pendingReset. Example with two networks
		// at count 1: the first call tries A (no fill, count 0) and B (fills, count 0). The second
		// call marks both pendingReset and skips them; its second pass finds both at active=false,
		// resets both counts to their defaults and tries A, then B.
		boolean isPendingReset=true;
		for(int i=0;i<networks.length;i++)
		{
			if(networks[i].pendingReset==false)
			{
				isPendingReset=false;
				break;
			}
		}
		if(isPendingReset)
		{
			for(int j=0;j<networks.length;j++)
			{
				networks[j].count=networks[j].defaultCount;
				networks[j].resetStorage();
				networks[j].pendingReset=false;
				Logger.log("<<NewAd>> Resetting Default Cache count for "+networks[j].prefix);
			}
		}
		for(int i=0;i<networks.length;i++)
		{
			try
			{
				Logger.log("Ad caching"+networks[i].prefix+" Spot "+spot);
				EventBundle b=new EventBundle();
				b.put("NetworkName",networks[i].prefix);
				b.put("spot",spot);
				b.put("LaunchCount", AppCore.launchCount);
				Analytics.logEventWithLaunchCount("RIE_AdCaching", b,false);
			}catch (Exception e) {
				Logger.log(networks[i].prefix+"caching event failed");

			}
				// An exhausted count marks the network pendingReset, and the first pass then skips
				// it.
				if(networks[i].count<=0)
				{
					Logger.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
					networks[i].pendingReset =true;
				}

				Logger.log("<<CachedCount>> Downloading ad for spot = "+spot+" Ad = "+networks[i].prefix);
				AdNetwork ad=null;

				if(networks[i].pendingReset==true && isCachedCountActive==true)
				{
					Logger.log("<<CachedCount>> Ad ignored = "+networks[i].key+" for spot = "+spot);
				}
				else
				{
					if(networks[i].pendingReset==true)
						Logger.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = "+networks[i].key);

					if(isCachedCountActive)
					{
						ad = loadAdWithTimeout(spot,networks[i]);
					}
					else
					{
						// Networks that already failed in the first pass are not tried again here.
						if(!networks[i].active)
						{
							ad = loadAdWithTimeout(spot,networks[i]);
							Logger.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored "+networks[i].prefix);
						}
					}
					if(ad==null && isCachedCountActive==true)
					{
						networks[i].active=true;
						Logger.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for "+networks[i].prefix);

					}

				}
				Logger.log("<<NewAd>> Current Cache Counter for spot =  "+spot+" and ad  = "+networks[i].prefix+" = "+networks[i].count);
				Logger.log("<<Table>>"+"| "+spot+"| "+networks[i].prefix+"| "+networks[i].count);
				// The count drops on every first-pass attempt, whether it filled or not, and is
				// stored through saveStorage.
				if(networks[i].count>0 && isCachedCountActive==true)
				{
					networks[i].count-=1;
					networks[i].saveStorage();
					Logger.log("<<NewAd>> Cache Counter After Decreasing for ad "+networks[i].prefix+" "+networks[i].count);
				}

			if(ad!=null)
			{
				view=ad;
				try
				{
					Logger.log("Ad loaded"+networks[i].prefix+" spot "+spot);
					EventBundle b=new EventBundle();
					b.put("NetworkName",networks[i].prefix);
					b.put("spot",spot);
					b.put("LaunchCount", AppCore.launchCount);
					Analytics.logEventWithLaunchCount("RIE_AdLoaded", b,false);
				}catch (Exception e) {
					Logger.log(networks[i].prefix+"loaded event failed");

				}
				break;
			}
			else if((isCachedCountActive && !networks[i].pendingReset)||(!isCachedCountActive && !networks[i].active))
			{
				try
				{
					Logger.log("Ad loading failed"+networks[i].prefix+" spot "+spot);
					EventBundle b=new EventBundle();
					b.put("NetworkName",networks[i].prefix);
					b.put("spot",spot);
					b.put("LaunchCount", AppCore.launchCount);
				}catch (Exception e) {
					Logger.log(networks[i].prefix+"loading event failed");

				}
			}
			// Stops walking the list once the app is exiting; no network has filled at this point,
			// so null is returned.
			if(AppCore.exiting){
				Logger.log("App exited. Cancelling ad download for:"+spot);
				break;
			}
		}

		return view;
	}

	/**
	 * Must run before configureDefaults, init and downloadAd, which all use these bundles; calling
	 * it again throws away every loaded ad and order.
	 */
	public static void setup(){
		initialized = false;
		loadedAds = new EventBundle();
		interstitialOrders = new EventBundle();
		adClasses = new EventBundle();
		// Reads the same key that disableInterstitials writes; ads stay enabled when the key is
		// absent.
		adsDisabled =Boolean.parseBoolean(Settings.getString("DisableAdsRIExtension","false"));
		if(adsDisabled)
		{
			Logger.log("InterstitialAds disabled");
		}
		else
		{
			Logger.log("InterstitialAds enabled");
		}
	}

	public static void ignoreSpot(String spot) {
	}
	public static void configureDefaults()
	{
		CachedCount[] order=null;

		order = new CachedCount[5];
		// The arguments sit in the same positions that parseAdOrders fills from name, timeout,
		// maxCacheCount and adUnitId; a key missing from idsDictionary leaves the unit id null,
		// which loadAdByName logs and skips.
		order[0]=new CachedCount("admob",30,1,(String)AppCore.idsDictionary.get("admob_start"));
		order[1]=new CachedCount("unity",30,1,(String)AppCore.idsDictionary.get("unity_start"));
		order[2]=new CachedCount("applovin",30,1,(String)AppCore.idsDictionary.get("applovin_start"));
		order[3]=new CachedCount("yahoo",30,1,(String)AppCore.idsDictionary.get("yahoo_start"));
		order[4]=new CachedCount("serverside",60,0,"NA");
		interstitialOrders.put("start",order);

		order = new CachedCount[5];
		order[0]=new CachedCount("admob",30,1,(String)AppCore.idsDictionary.get("admob_middle"));
		order[1]=new CachedCount("unity",30,1,(String)AppCore.idsDictionary.get("unity_middle"));
		order[2]=new CachedCount("applovin",30,1,(String)AppCore.idsDictionary.get("applovin_middle"));
		order[3]=new CachedCount("yahoo",30,1,(String)AppCore.idsDictionary.get("yahoo_middle"));
		order[4]=new CachedCount("serverside",60,0,"NA");
		interstitialOrders.put("middle",order);

		order = new CachedCount[1];
		order[0]=new CachedCount("serverside",300,999,"NA");
		interstitialOrders.put("end",order);

		videoOrders = new CachedCount[4];
		videoOrders[0]=new CachedCount("unityVideo",30,1,(String)AppCore.idsDictionary.get("unityVideo_video"));
		videoOrders[1]=new CachedCount("yahooVideo",30,1,(String)AppCore.idsDictionary.get("yahoo_video"));
		videoOrders[2]=new CachedCount("applovinVideo",30,1,"applovin_video");
		videoOrders[3]=new CachedCount("admobVideo",30,1,(String)AppCore.idsDictionary.get("admobVideo_unitID"));

		// The video and native arrays are replaced whole only if the response has videoAds or
		// nativeAds; interstitial spots absent from the response keep these defaults.
		nativeOrders = new CachedCount[4];
		nativeOrders[0]=new CachedCount("yahooNativeAd",30,1,(String)AppCore.idsDictionary.get("yahoo_native_key"));
		nativeOrders[1]=new CachedCount("fbNativeAd",30,1,(String)AppCore.idsDictionary.get("facebook_NativeAd_key"));
		nativeOrders[2]=new CachedCount("admobNativeAd",30,0,(String)AppCore.idsDictionary.get("admob_nativeAd_key"));
		nativeOrders[3]=new CachedCount("serversideNativeAd",60,0,"NA");
	}

	private static void prepareInit() 
	{
	}

	private static void prepareNativeInit() 
	{
	}

	private static void parseAdOrders() throws JSONException {
		JSONObject response;
		// Up to 15 one-second polls (about 15 s) for AppCore.adOrders to arrive; if it never does,
		// the defaults stay.
		int attempt=15;
		Boolean gettingFromServer=true;

		while(AppCore.adOrders==null && attempt>0)
		{
			attempt--;
			Utility.sleep(1000);
		}

		if(AppCore.adOrders==null)
		{
			Logger.log("Failed to get ad orders from server");
		}
		else
		{
			response=AppCore.adOrders;     
			// Expects "ads" as a list of {"spot", "order": [entries]}, with optional top-level
			// "videoAds" and "nativeAds" lists of entries; each entry needs "name" and "timeout",
			// and a missing required key throws JSONException.
			JSONArray ads= response.getJSONArray("ads");

			String spot,networkName,timeout,maxCacheCount,adUnitId;
			// maxCacheCount and adUnitId carry over to later entries that omit them
			maxCacheCount="999";
			adUnitId=null;
			JSONArray cachedList;
			CachedCount[] order;
			Boolean resetCacheCount=false;
			// Because the carried values are declared outside all the loops, they also carry
			// across spots and into the video and native lists: an entry with maxCacheCount "3"
			// followed by one without it gives both 3, and a first entry without it gets 999.
			for(int i=0;i<ads.length();i++)
			{
				JSONObject adConfig = ads.getJSONObject(i);
				spot = adConfig.getString("spot");
				cachedList=adConfig.getJSONArray("order");
				order = new CachedCount[cachedList.length()];
				for(int j=0;j<order.length;j++){
					networkName=cachedList.getJSONObject(j).getString("name");
					timeout=cachedList.getJSONObject(j).getString("timeout");
					if(cachedList.getJSONObject(j).has("maxCacheCount"))
						maxCacheCount=cachedList.getJSONObject(j).getString("maxCacheCount");
					if(cachedList.getJSONObject(j).has("adUnitId"))
						adUnitId=cachedList.getJSONObject(j).getString("adUnitId");

					// Unlike the carried values, resetCacheCountOnExit defaults to true for each
					// entry that omits it.
					resetCacheCount =true;
					if(cachedList.getJSONObject(j).has("resetCacheCountOnExit"))
						resetCacheCount=Boolean.parseBoolean(cachedList.getJSONObject(j).getString("resetCacheCountOnExit"));

					// A non-numeric timeout or maxCacheCount throws NumberFormatException, which
					// stops parsing; the init thread logs it, and orders already stored stay.
					order[j]=new CachedCount(networkName,Integer.parseInt(timeout),Integer.parseInt(maxCacheCount),adUnitId).bind(spot,resetCacheCount);
				}

				// Overwrites the default order for this spot; spots not in the response keep
				// theirs.
				interstitialOrders.put(spot, order);
			}
			//========video orders=====
			if(response.has("videoAds"))
			{
				cachedList=response.getJSONArray("videoAds");
				videoOrders = new CachedCount[cachedList.length()];
				for(int j=0;j<videoOrders.length;j++){
					networkName=cachedList.getJSONObject(j).getString("name");
					timeout=cachedList.getJSONObject(j).getString("timeout");
					if(cachedList.getJSONObject(j).has("maxCacheCount"))
						maxCacheCount=cachedList.getJSONObject(j).getString("maxCacheCount");
					if(cachedList.getJSONObject(j).has("adUnitId"))
						adUnitId=cachedList.getJSONObject(j).getString("adUnitId");

					resetCacheCount =true;
					if(cachedList.getJSONObject(j).has("resetCacheCountOnExit"))
						resetCacheCount=Boolean.parseBoolean(cachedList.getJSONObject(j).getString("resetCacheCountOnExit"));

					// Video and native entries are bound to an empty spot, since one array serves
					// every spot of that kind.
					videoOrders[j]=new CachedCount(networkName,Integer.parseInt(timeout),Integer.parseInt(maxCacheCount),adUnitId).bind("",resetCacheCount);
				}
			}

			//========native orders
			if(response.has("nativeAds"))
			{
				cachedList=response.getJSONArray("nativeAds");
				nativeOrders = new CachedCount[cachedList.length()];
				for(int j=0;j<nativeOrders.length;j++){
					networkName=cachedList.getJSONObject(j).getString("name");
					timeout=cachedList.getJSONObject(j).getString("timeout");
					if(cachedList.getJSONObject(j).has("maxCacheCount"))
						maxCacheCount=cachedList.getJSONObject(j).getString("maxCacheCount");
					if(cachedList.getJSONObject(j).has("adUnitId"))
						adUnitId=cachedList.getJSONObject(j).getString("adUnitId");

					resetCacheCount =true;
					if(cachedList.getJSONObject(j).has("resetCacheCountOnExit"))
						resetCacheCount=Boolean.parseBoolean(cachedList.getJSONObject(j).getString("resetCacheCountOnExit"));

					nativeOrders[j]=new CachedCount(networkName,Integer.parseInt(timeout),Integer.parseInt(maxCacheCount),adUnitId).bind("",resetCacheCount);
				}
			}
		}
	}

	/**
	 * True only while a download thread holds the empty-String placeholder for this spot.
	 */
	public static boolean isDownloading(String spot){
		return loadedAds.get(spot)!=null && loadedAds.get(spot) instanceof String;
	}

	/**
	 * True once a download thread has stored a loaded AdNetwork for the spot.
	 */
	public static boolean isDownloaded(String spot){
		return loadedAds.get(spot)!=null && loadedAds.get(spot) instanceof AdNetwork;
	}

	/**
	 * Affects only later downloadAd calls for non-video spots; ads already loaded or downloading
	 * stay in loadedAds.
	 */
	public static void disableInterstitials() {
		Logger.log(" Interstitial Ads disabled ");
		Settings.setString("DisableAdsRIExtension", "true");
		adsDisabled = true;
	}
}
