/*
 * Keeps the extension's process-wide state in static fields and drives its startup and lifecycle.
 * initialize validates and stores the host activity, callback context and id dictionary, bumps the
 * persisted launch count, then runs initModules (ad defaults, settings, module start, purchases)
 * and onLaunch (consent flags, ad and analytics init, a rooted-device event, notification
 * handling) in that order. Later lifecycle calls from the host fan out to the listeners in
 * extensions, which initialize resets to an empty list, so listeners have to register after it.
 * consentGiven takes effect whenever onLaunch runs.
 */
package com.taltavik.riextensions;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.taltavik.riextensions.ads.AdManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.notifications.NotificationSigner;
import com.taltavik.riextensions.modules.startup.ModuleStarter;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.utilities.EventBundle;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Settings;
import com.taltavik.riextensions.utilities.Utility;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class AppCore {
    /**
     * Taken from the JVM system property riextensions.adApiUrl when it is set, otherwise the
     * built-in default; read once when the class loads, so setting the property later has no
     * effect here.
     */
    public static String adApiUrl = System.getProperty("riextensions.adApiUrl", "http://adserver.example/adManager/adapi2.php");
    public static Object activity = null;
    public static Object callbackContext = null;
    public static EventBundle idsDictionary = null;
    public static int platformCode = -1;
    public static ArrayList<ActivityListener> extensions = null;
    public static int timeoutMs = 6000;
    /**
     * Set false by initialize and true by onExit.
     */
    public static boolean exiting = false;
    /**
     * True between onResume and onPause.
     */
    public static boolean resumed = false;
    public static JSONObject remoteConfig;
    /**
     * Ad orders from the ad server ("ads", "videoAds", "nativeAds"); AdManager keeps its defaults
     * while this is null.
     */
    public static JSONObject adOrders;
    /**
     * Whether the device uid goes into the request parameters (Utility.buildParameters).
     */
    public static boolean sendDeviceUid = false;

    /* =============================================================
        PUBLIC LIFECYCLE FUNCTIONS
    ============================================================= */

    public static void initialize(Object activity, EventBundle idsDict, Object callbackContext) {
        // Sets the JVM default locale so later default-locale formatting and parsing follow
        // English rules whatever the device language; onStart, onActivityResult, onResume and
        // onPause reapply it.
        Locale.setDefault(Locale.ENGLISH);

        // Checked before any field is written, so a rejected call leaves the previous state in
        // place.
        if (idsDict == null) {
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }

        Logger.log("IDS DICTIONARY==========================================================>");
        Object[] idsArray = idsDict.keys();

        for (int i = 0; i < idsArray.length; i++) {
            Logger.log(idsArray[i] + " ==> " + idsDict.get(idsArray[i]));
        }
        Logger.log("==========================================================================>");
        AppCore.activity = activity;
        AppCore.callbackContext = callbackContext;
        AppCore.idsDictionary = idsDict;
        // A fresh random value on each initialize.
        platformCode = Utility.randomInt();
        // Replaces any earlier list, so listeners registered before this call are dropped.
        extensions = new ArrayList<ActivityListener>();
        exiting = false;
        try {
            Logger.log("LaunchCount in Extension " + Utility.getPreference("launchCount", "0"));
            // The count is kept as a string preference: a stored "4" parses to 4, becomes 5 below
            // and is written back; a value that fails to parse resets to 0, so this launch is
            // stored as 1.
            launchCount = Integer.parseInt(Utility.getPreference("launchCount", "0"));

        } catch (Exception e) {
            AppCore.launchCount = 0;
            Logger.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }
        launchCount++;
        Utility.putPreference("launchCount", "" + launchCount);
        try {
            // Loads and initializes AsyncTask on the calling thread; any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            /* ignore */
        }

        // initModules runs first so AdManager.setup and configureDefaults happen before
        // AdManager.init in onLaunch; any exception it lets through escapes initialize and skips
        // onLaunch.
        initModules(idsDict);
        onLaunch(activity, idsDict);
    }

    /**
     * Defaults to false, which makes onLaunch disable ads, notifications and analytics; it must be
     * set before onLaunch runs to count.
     */
    public static boolean consentGiven = false;
    public static int launchCount = 0;

    public static void onLaunch(Object activity, EventBundle idsDict) {

        if (consentGiven) applyConsent(true);
        else applyConsent(false);

        // Each init here catches only NoClassDefFoundError, so a class that cannot be loaded at
        // runtime skips just that step while the rest of launch continues; other errors propagate.
        try {
            AdManager.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        try {
            Analytics.initFlurry();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        try {
            // Reports whether the device looks rooted as an analytics event; any exception is
            // printed and launch goes on.
            EventBundle tempEventBundle = new EventBundle();
            tempEventBundle.put("_RIE_isRooted", Utility.isRooted());
            Analytics.logEventWithLaunchCount("RIE_isRooted", tempEventBundle, false);
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            String extra = null;
            try {
                // getExtras() returns null when the intent has no extras; the resulting
                // NullPointerException is swallowed and handleNotification receives null.
                extra = ((Activity) activity).getIntent().getExtras().getString("notification");

            } catch (NullPointerException e) {
            }
            NotificationSigner.handleNotification(extra);
        } catch (Exception e) {
            Logger.log("Exception while processing notification");
            e.printStackTrace();
        }

    }

    /**
     * Returns true for null, and otherwise true only when code matches a two-letter key such as
     * "FR" or a full stored name such as "FRANCE"; "US" gives false. The table is rebuilt on every
     * call.
     */
    public static boolean isEuropeanCountry(String code) {
        boolean isEuropeanCountry = true;
        if (code != null) {
            EventBundle europeanCountries = new EventBundle();
            europeanCountries.put("AL", "ALBANIA");
            europeanCountries.put("AM", "ARMENIA");
            europeanCountries.put("AD", "ANDORRA");
            europeanCountries.put("AT", "AUSTRIA");
            europeanCountries.put("AZ", "AZERBAIJAN");
            europeanCountries.put("BE", "BELGIUM");
            europeanCountries.put("BY", "BELARUS");
            europeanCountries.put("BA", "BOSNIA AND HERZEGOVINA");
            europeanCountries.put("BG", "BULGARIA");
            europeanCountries.put("CY", "CYPRUS");
            europeanCountries.put("CZ", "CZECH REPUBLIC");
            europeanCountries.put("DK", "DENMARK");
            europeanCountries.put("EE", "ESTONIA");
            europeanCountries.put("FI", "FINLAND");
            europeanCountries.put("FR", "FRANCE");
            europeanCountries.put("GE", "GEORGIA");
            europeanCountries.put("GR", "GREECE");
            europeanCountries.put("DE", "GERMANY");
            europeanCountries.put("HR", "CROATIA");
            europeanCountries.put("HU", "HUNGARY");
            europeanCountries.put("IS", "ICELAND");
            europeanCountries.put("IE", "IRELAND");
            europeanCountries.put("IT", "ITALY");
            europeanCountries.put("KZ", "KAZAKASTAN");
            europeanCountries.put("LV", "LATVIA");
            europeanCountries.put("LI", "LIECHTENSTEIN");
            europeanCountries.put("LT", "LITHUANIA");
            europeanCountries.put("LU", "LUXEMBOURG");
            europeanCountries.put("MK", "MACEDONIA");
            europeanCountries.put("MT", "MALTA");
            europeanCountries.put("MD", "MOLDOVA");
            europeanCountries.put("MC", "MONACO");
            europeanCountries.put("NL", "NETHERLANDS");
            europeanCountries.put("NO", "NORWAY");
            europeanCountries.put("PL", "POLAND");
            europeanCountries.put("PT", "PORTUGAL");
            europeanCountries.put("RO", "ROMANIA");
            europeanCountries.put("RU", "RUSSIAN FEDERATION");
            europeanCountries.put("SM", "SAN MARINO");
            europeanCountries.put("SK", "SLOVAKIA");
            europeanCountries.put("SI", "SLOVENIA");
            europeanCountries.put("ES", "SPAIN");
            europeanCountries.put("SE", "SWEDEN");
            europeanCountries.put("CH", "SWITZERLAND");
            europeanCountries.put("TR", "TURKEY");
            europeanCountries.put("UA", "UKRAINE");
            europeanCountries.put("GB", "UNITED KINGDOM");
            europeanCountries.put("RS", "SERBIA");
            europeanCountries.put("VA", "HOLY SEE (VATICAN CITY STATE)");

            if (!europeanCountries.containsKey(code) && !europeanCountries.data.containsValue(code))
                isEuropeanCountry = false;

        }
        return isEuropeanCountry;
    }


    /**
     * Passes the same flag to the ad, notification and analytics managers.
     */
    private static void applyConsent(boolean consent) {
        AdManager.setEnabled(consent);
        NotificationSigner.setEnabled(consent);
        Analytics.setEnabled(consent);

        Logger.log("Consent set ");
    }

    public static void onStart() {
        Logger.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);

        // Every lifecycle fan-out below follows this pattern: nothing happens before initialize or
        // with no listeners, and because the try wraps the whole loop, a throw from one listener
        // skips every listener after it in the list.
        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onStart();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        Locale.setDefault(Locale.ENGLISH);

        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onResume(Object activity) {
        Logger.log("ExtensionManager#onResume()");
        Locale.setDefault(Locale.ENGLISH);
        // Set before the empty-list check so the flag tracks the host's resumed state even when no
        // listener is registered.
        resumed = true;

        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onResume(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Object activity) {
        Logger.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        // Cleared before the empty-list check for the same reason as in onResume.
        resumed = false;

        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onPause(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onStop() {
        Logger.log("ExtensionManager#onStop()");

        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onExit(Object activity) {
        Logger.log("ExtensionManager#onExit()");
        exiting = true;
        // The analytics session ends even with no listeners, since this runs before the empty-list
        // check.
        Analytics.endSession();

        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onExit(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onBackKey(Object activity) {
        Logger.log("ExtensionManager#onBackKey()");

        if (extensions == null || extensions.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < extensions.size(); i++) {
                extensions.get(i).onBackKey(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* =============================================================
        PRIVATE STARTUP COORDINATION
    	=============================================================  */

    private static void initModules(EventBundle idsDict) {

        // These two calls are unguarded, so any failure in them aborts initialize before the
        // guarded steps below run.
        AdManager.setup();
        AdManager.configureDefaults();
        try {
            // Unlike the other steps, this catches any Exception rather than only
            // NoClassDefFoundError.
            Utility.refreshVoidedPurchasesUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Settings.init();
        } catch (NoClassDefFoundError E) {
            E.printStackTrace();
        }


        try {
            ModuleStarter.start();
        } catch (NoClassDefFoundError E) {
            E.printStackTrace();
        }

        try {
            IapManager.init();
        } catch (NoClassDefFoundError E) {
            E.printStackTrace();
        }


    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        return deviceId;
    }

    public static String deviceId;

    /**
     * The signed-in account. There is no sign-in service besides the device, so the account is
     * the device id.
     */
    public static String accountId;

    /**
     * Delegates to getDeviceId, so it returns null until deviceId is set.
     */
    public static String fetchAccountId() {
        return getDeviceId();
    }

    /**
     * True only when accountId equals the current device id; accountId must not be null because
     * equals is called on it, while a null deviceId simply yields false.
     */
    public static boolean isValidAccount(String accountId) {
        return accountId.equals(getDeviceId());
    }


}
