/*
 * Static hub for the game's global state: it loads sound and unlock flags from preferences, builds
 * the main and pause screens, switches the active screen by numeric id, and gates back navigation
 * and video-ad prompts on analytics timed events. initialize must run before setScreen ids 1 or 4,
 * handleBackPressed or handleCommand, because those read gameScreen, pauseScreen or
 * MainScreen.world. All fields are static and shared, so every method reads and writes the same
 * flags; the one instance created is registered only as the ad listener.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.MusicTrack;
import com.taltavik.engine.SoundEffect;
import com.taltavik.engine.StoreManager;
import com.taltavik.gameobject.ControlSchemePanel;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.gameplay.PromoAnimationClient;
import com.taltavik.analytics.MobileAnalytics;
import com.taltavik.localization.Localization;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.newgameproject.credits.CreditsMenu;
import com.taltavik.newgameproject.help.HelpOverlay;
import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.ads.AdListener;
import com.taltavik.riextensions.ads.AdManager;
import com.taltavik.riextensions.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GameManager implements AdListener {
    /**
     * Either 1 or 0, taken from the "sound" preference at start and from setSoundEnabled
     * afterwards.
     */
    public static float soundVolume = 1f;
    /**
     * Holds the result of isNotBlocked, and handleCommand(999) can set it to true later; when
     * true, the analytics-gated branches in showInterstitialAd and handleBackPressed are skipped.
     */
    public static boolean firstLaunch = false;
    public static boolean isRestricted = false;
    public static boolean isDemo = false;
    public static boolean isFreeVersion = true;
    public static Localization.Language languageBeforeCredits;
    public static CreditsMenu creditsScreen;
    public static ControlSchemePanel pauseScreen;
    public static HelpOverlay helpScreen;
    public static MainScreen gameScreen;

    /**
     * Daily counter persisted under "videoAdCounter"; in this class it is only ever reset to 0.
     */
    public static int videoAdCount;
    /**
     * Day of month as an int, for example 5 for the 5th, not a full date.
     */
    public static int previousDate;

    private static String dialogTitle = "";
    private static String dialogMessage = "";
    /**
     * Set only at the end of initialize, and showVideoAd branches on it.
     */
    public static boolean initialized = false;

    public static void initialize() {
        // The screens built below register as language listeners, so the language tables must
        // exist first; the stored language is applied by MainScreen.
        Localization.init(Localization.Language.english);

        soundVolume = GamePrefs.getString("sound", "on").equals("on") ? 1 : 0;

        // The key is read twice: the first read only checks that it exists, and the second parses
        // it, so any stored text other than "true" skips the purchase restore.
        if (GamePrefs.getString("shouldConnectGPGS", null) != null) {
            if (Boolean.parseBoolean(GamePrefs.getString("shouldConnectGPGS", null))) {
                StoreManager.restorePurchases();
            }
        }

        // In restricted or demo mode "SYS_LINUX_32" is cleared on every start; otherwise the two
        // keys are written once, when "SYS_LINUX_64" is still missing, so later starts keep the
        // stored values.
        if ((isRestricted || isDemo)) {
            GamePrefs.putString("SYS_LINUX_32", null);
            GamePrefs.putString("SYS_LINUX_64", "1A4");
        } else if (GamePrefs.getString("SYS_LINUX_64", null) == null) {
            GamePrefs.putString("SYS_LINUX_32", "0xG070H311");
            GamePrefs.putString("SYS_LINUX_64", "1A4");
        }

        // Must run after the preference writes above, because it reads the key they set.
        firstLaunch = isNotBlocked();

        if (firstLaunch) {
            MobileAnalytics.flushLog();
        }

        gameScreen = new MainScreen();
        pauseScreen = new ControlSchemePanel(gameScreen);

        // Arms "video_1" so that the first showVideoAd call finds it; the "start" event is what
        // showInterstitialAd and handleBackPressed later try to end.
        AdManager.setListener(new GameManager());

        // Arms "video_1" so that the first showVideoAd call finds it; the "start" event is what
        // showInterstitialAd and handleBackPressed later try to end.
        MobileAnalytics.logSilent("video_1");
        MobileAnalytics.logSilent("start");
        setScreen(1);


        if (isFreeVersion) {
            // A stored counter of 0, or no counter at all, only stamps today's day; otherwise the
            // counter resets when the stored day differs. For example, a stored "14" read on the
            // 15th resets the counter to 0 and stores 15. Only the day of month is compared, so
            // the 15th of two different months counts as the same day.
            if (Integer.parseInt(GamePrefs.getString("videoAdCounter", "0")) == 0) {
                previousDate = Integer.parseInt(getCurrentDay());
                GamePrefs.putString("priviousDate", "" + previousDate);
            } else {
                if (Integer.parseInt(GamePrefs.getString("priviousDate", "0")) != Integer.parseInt(getCurrentDay())) {
                    videoAdCount = 0;
                    GamePrefs.putString("videoAdCounter", "" + videoAdCount);
                    previousDate = Integer.parseInt(getCurrentDay());
                    GamePrefs.putString("priviousDate", "" + previousDate);
                }
            }
        }
        initialized = true;
    }

    public static void setScreen(int screenId) {
        // The first native ad is hidden before switching, only for the non-free build on a device.
        if (!isFreeVersion && Gdx.app.getType() != Application.ApplicationType.Desktop && PromoAnimationClient.nativeAds.size() > 0) {
            PromoAnimationClient.nativeAds.get(0).hide();
        }

        // Ids 2 and 3 build a fresh screen on each call, while 1 and 4 reuse the instances made in
        // initialize; any other id leaves the current screen unchanged.
        switch (screenId) {
            case 1:
                GameSettings.currentScreen = gameScreen;
                break;
            case 2:
                GameSettings.currentScreen = helpScreen = new HelpOverlay();
                break;
            case 3:
                // Recorded before the credits screen is built, so the language in use beforehand
                // is kept.
                languageBeforeCredits = Localization.getLanguage();
                GameSettings.currentScreen = creditsScreen = new CreditsMenu();
                break;
            case 4:
                GameSettings.currentScreen = pauseScreen;
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the global music and effect volumes; the "sound" preference read in initialize
     * is not written here.
     */
    public static void setSoundEnabled(boolean value) {
        soundVolume = value ? 1f : 0f;
        MusicTrack.setGlobalVolume(soundVolume);
        SoundEffect.setGlobalVolume(soundVolume);
    }

    public static void showInterstitialAd() {
        // All three conditions must hold: not firstLaunch, the "start" timed event ending with
        // true, and at least 3 launches.
        if (!firstLaunch && MobileAnalytics.endTimedEvent("start")) {
            if (AppCore.launchCount >= 3) {
                MobileAnalytics.logStart();
            }
        }
    }

    /**
     * Command 1 adds one key card; 999 adds 999 key cards, writes the same preference pair as the
     * restricted and demo branch, and sets firstLaunch; other values do nothing.
     */
    public static void handleCommand(int command) {
        if (command == 1) {
            MainScreen.world.player.addKeyCards(1);
        } else if (command == 999) {
            MainScreen.world.player.addKeyCards(999);
            GamePrefs.putString("SYS_LINUX_64", "1A4");
            GamePrefs.putString("SYS_LINUX_32", null);
            firstLaunch = true;
        }
    }

    public static void handleBackPressed() {
        // On desktop or in the free build, back always navigates straight away; the analytics
        // checks apply only to the non-free build on a device.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop && !isFreeVersion) {
            // Checkpoints 0 to 9 always navigate without touching analytics.
            if (MainScreen.world.currentCheckpoint <= 9) {
                gameScreen.setScreen((BaseScreen) null);
            } else if (!firstLaunch && MobileAnalytics.endTimedEvent("middle")) {
                if (!MobileAnalytics.logThrottled("middle")) {
                    gameScreen.setScreen((BaseScreen) null);
                } else {
                    MobileAnalytics.logSilent("middle");
                }
            } else if (!firstLaunch && MobileAnalytics.endTimedEvent("start")) {
                if (!MobileAnalytics.logThrottled("start")) {
                    gameScreen.setScreen((BaseScreen) null);
                } else {
                    MobileAnalytics.logSilent("middle");
                }
            } else {
                // The fallback navigates and arms "middle" once if it has not been logged, so a
                // later back press can take the branch above.
                gameScreen.setScreen((BaseScreen) null);

                if (!firstLaunch && !MobileAnalytics.isEventLogged("middle")) {
                    MobileAnalytics.logSilent("middle");
                }
            }
        } else {
            gameScreen.setScreen((BaseScreen) null);
        }

    }

    /**
     * Once initialize has finished, this always shows the purchase dialog; the network and
     * alternating-video path runs only before that point.
     */
    public static void showVideoAd() {
        if (initialized) {
            dialogTitle = "Barren Lab";
            dialogMessage = "Sorry No Video Available try after sometime Or Buy Unlimited Keycards";
            // The first action, "Ok", is empty, so pressing it only closes the dialog, and the
            // second starts the "buyGame" purchase.
            AnimRegistry.showDialogWithActions(0, dialogTitle, dialogMessage, new String[]{"Ok", "Buy"}, new Runnable[]{new Runnable() {
                public void run() {

                }
            }, new Runnable() {
                public void run() {
                    GameApp.instance.platform.purchase("buyGame");
                }
            }});
        } else {
            if (isNetworkConnected()) {
                // The two events alternate: initialize arms "video_1", a call that ends it logs
                // video_1 and arms "video_2", and the next call ends "video_2" and arms "video_1"
                // again.
                if (MobileAnalytics.endTimedEvent("video_1")) {
                    Logger.log("//**  Showing video_1");
                    MobileAnalytics.logEvent("video_1");
                    MobileAnalytics.logSilent("video_2");
                } else if (MobileAnalytics.endTimedEvent("video_2")) {
                    Logger.log("//** Showing video_2");
                    MobileAnalytics.logEvent("video_2");
                    MobileAnalytics.logSilent("video_1");
                } else {
                    // With neither event ending, "video_1" is re-armed before the dialog shows, so
                    // the cycle can restart on a later call.
                    MobileAnalytics.logSilent("video_1");
                    if (isFreeVersion) {
                        dialogTitle = "Barren Lab";
                        dialogMessage = "Sorry No Video Available try after sometime Or Buy Unlimited Keycards";
                    } else {
                        dialogTitle = "No Video";
                        dialogMessage = "Sorry No Video Available try after sometime Or \nBuy Unlimited Keycards";
                    }
                    AnimRegistry.showDialogWithActions(0, dialogTitle, dialogMessage, new String[]{"Ok", "Buy"}, new Runnable[]{new Runnable() {
                        public void run() {

                        }
                    }, new Runnable() {
                        public void run() {
                            GameApp.instance.platform.purchase("buyGame");
                        }
                    }});
                }
            } else {
                AnimRegistry.showMessage("Barren Lab", "Please Connect to Internet");
            }
        }
    }


    /**
     * Returns the two-digit day of month in the default time zone, for example "05", which callers
     * turn into 5 with Integer.parseInt.
     */
    public static String getCurrentDay() {
        Date date = new Date();
        String strDateFormat = "dd";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        return sdf.format(date);
    }

    /**
     * True only when the "SYS_LINUX_32" preference reads back as null.
     */
    private static boolean isNotBlocked() {
        String UUID = GamePrefs.getString("SYS_LINUX_32", null);
        return (UUID == null) ? true : false;
    }

    private static boolean isNetworkConnected() {
        return Utility.isNetworkConnected();
    }

    @Override
    public void onAdLoaded(String networkTag) {

    }

    @Override
    public void onAdFailed(String networkTag) {

    }
}
