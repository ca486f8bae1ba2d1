/*
 * Forwards named spots to AdManager and skips every call on desktop; the spot-passing methods also
 * do nothing once GameManager.initialized is true. logStart, logThrottled and logEvent pass a spot
 * to ignoreSpot, and logSilent passes it to downloadAd. flushLog turns interstitials off, and the
 * two boolean queries report a spot's download state.
 */
package com.taltavik.analytics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.riextensions.ads.AdManager;

public class MobileAnalytics {

    /**
     * Wall-clock millis when logThrottled last passed a spot; 0 means none yet, which lets the
     * first call through whatever the clock says.
     */
    private static long lastLogTime;
    private static boolean logPending;

    static {
        MobileAnalytics.lastLogTime = 0;
        MobileAnalytics.logPending = false;
    }


    /**
     * Unlike the other methods, passes "start" with no platform or initialization check.
     */
    public static void logStart() {
        AdManager.ignoreSpot("start");
    }


    // Passes the spot on at most once every 180 seconds
    public static boolean logThrottled(final String name) {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (!GameManager.initialized) {
                // Example: a spot passed at 1,000 ms and a new call at 100,000 ms gives 99,000,
                // which is not above 180,000, so nothing is passed and false is returned.
                if (System.currentTimeMillis() - MobileAnalytics.lastLogTime > 180000L || MobileAnalytics.lastLogTime == 0L) {
                    MobileAnalytics.lastLogTime = System.currentTimeMillis();
                    AdManager.ignoreSpot(name);
                    MobileAnalytics.logPending = false;
                    return true;
                }
            }
        }
        return false;
    }


    public static void flushLog() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            AdManager.disableInterstitials();
        }
    }


    public static void logEvent(final String name) {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (!GameManager.initialized) {
                AdManager.ignoreSpot(name);
            }
        }
    }

    public static void logSilent(final String name) {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (!GameManager.initialized) {
                AdManager.downloadAd(name);
            }
        }
    }

    /**
     * On desktop always true; elsewhere true once GameManager is initialized or while AdManager
     * reports the spot as downloading.
     */
    public static boolean isEventLogged(final String spotName) {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return GameManager.initialized || AdManager.isDownloading(spotName);
        }
        return true;
    }
    /**
     * Same shape as isEventLogged, but it asks isDownloaded instead of isDownloading.
     */
    public static boolean endTimedEvent(final String spotName) {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return GameManager.initialized || AdManager.isDownloaded(spotName);
        }
        return true;
    }
}
