/*
 * Drives a Spine promo animation and, for native-ad spots, a native ad overlay placed on the
 * animation's bones. init resets state, registers a callback instance and starts a background
 * thread that retries initSpine, which posts skeleton loading to the GL thread; a second load path
 * from PromoFiles also builds the skeleton on the GL thread. Each frame render calls update, which
 * reads the active promo spot and, when the spot changes, picks its animation and alternates
 * downloads between the nativeAd1 and nativeAd2 slots, then repositions the skeleton and overlay.
 * Touches go through handleTouch and handleClick, which move between trigger, transition and popup
 * animations, while onAnimationEvent and a frame timer end the popup and hide the overlay. Every
 * field is static and is read and written from the GL, UI and background threads.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.engine.Actor;
import com.taltavik.engine.ActorRenderer;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Sprite;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.riextensions.ads.AdManager;
import com.taltavik.riextensions.ads.Overlay;
import com.taltavik.riextensions.ads.promo.PromoAnimationManager;
import com.taltavik.riextensions.ads.promo.PromoFiles;
import com.taltavik.riextensions.notifications.NotificationSigner;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances carry no state of their own; they serve as the manager callback and as the actor
 * handed to each ActorRenderer, while everything else lives in static fields.
 */
public class PromoAnimationClient extends PromoAnimationManager implements Actor, PromoAnimationManager.PromoCallback {

    /**
     * Trigger animation chosen for the current native-ad spot; handleClick starts the transition
     * only while this animation is playing, and onAnimationEvent returns to it after a looped
     * popup.
     */
    private static String currentAnimationName;
    /**
     * Overlay position in device pixels, computed by update from the primary bone and reset to 0
     * whenever the spot is cleared.
     */
    private static float adX;
    private static float adY;

    /**
     * Skeleton renderer, replaced on the GL thread by init or initSpine; it is null while a
     * rebuild is pending, which makes render and update skip their work.
     */
    public static ActorRenderer promoAnimation;
    /**
     * Bounding-box hit test for the same skeleton, rebuilt with it and advanced by update each
     * frame.
     */
    public static HitAreaMap hitArea;
    /**
     * Parallel to bitmaps and bitmapTypes: update checks and trims all three together, and index 0
     * of each is the ad currently in use.
     */
    public static ArrayList<Overlay> nativeAds = new ArrayList<Overlay>();
    /**
     * Background retry thread; init starts no second one while it is alive.
     */
    static Thread initThread;

    /**
     * Set true only by the skeleton runnable posted from initSpine; render, update and handleTouch
     * also proceed when PromoFiles.ready is true.
     */
    private static boolean ready;
    private static ArrayList<Sprite> bitmaps;
    private static ArrayList<String> bitmapTypes;
    /**
     * Bone named by the spot's adBone, where the overlay is anchored; secondaryBone is the spot's
     * drawableBone, where render draws the ad bitmap.
     */
    private static Bone primaryBone;
    private static Bone secondaryBone;
    /**
     * Frame countdown started by showNativeAd when the spot has an adDuration; update stops it and
     * ends the popup when it fires.
     */
    private static FrameTimer delayTimer;
    /**
     * True from showNativeAd until the popup ends; while it is true render skips the bitmap and
     * updateAdPosition moves the overlay.
     */
    private static boolean adActive = false;
    /**
     * Device-to-game size ratios, computed once at class load, that turn skeleton coordinates into
     * overlay pixels; for example a 1080-wide screen over a 720-wide game gives 1.5.
     */
    private static float scaleX = (float) Utility.getScreenWidth() / Utility.getGameScreenWidth();
    private static float scaleY = (float) Utility.getScreenHeight() / Utility.getGameScreenHeight();

    /**
     * Set by render after drawing a native spot; handleTouch forwards native clicks only while it
     * is true.
     */
    private static boolean drawReady = false;
    /**
     * Set when no ad can be shown or the close box was hit; render then stops drawing the native
     * spot until the spot changes or is cleared.
     */
    private static boolean fallbackShown = false;

    /**
     * Logs the device size in pixels; instances are only built inside this class.
     */
    private PromoAnimationClient() {
        Logger.log("Device width = " + Utility.getScreenWidth());
        Logger.log("Device height = " + Utility.getScreenHeight());
    }

    public static void init() {
        log("init()");
        // Runs before the running-thread check, so calling init again during initialization still
        // drops the lists, bones and flags.
        reset();

        if (initThread != null && initThread.isAlive()) {
            log("Initialization already in progress");
        } else {
            // Registers a fresh instance so the manager's callbacks, such as onReady, reach this
            // class.
            PromoAnimationManager.setCallback(new PromoAnimationClient());

            initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int attempt = 0;

                    setReady(false);

                    // retry the spine setup a limited number of times
                    while (!isReady() && attempt < 12) {
                        // Each attempt posts skeleton loading and waits 500 ms inside initSpine,
                        // then 5000 ms here, so 12 attempts take about 66 seconds; ready flips
                        // only after the posted runnable has run, so the loop ends on the first
                        // check after that.
                        initSpine();
                        attempt++;
                        log("Failed to initialize PromoAnim. trying again " + attempt);
                        Utility.sleep(5000);
                    }
                }
            });
            initThread.start();

            // Second load path from files already prepared by PromoFiles; it builds the renderer
            // and hit map but does not set ready, which is why the other methods also accept
            // PromoFiles.ready.
            if (PromoFiles.ready && !loaded) {
                try {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (PromoFiles.basePath != null) {
                                    // Files come from PromoFiles.store under fixed keys and are
                                    // cast to File; an exception while reading or parsing them is
                                    // printed and stops before the renderer is assigned.
                                    TextureAtlas atlas = new TextureAtlas(new FileHandle((File) PromoFiles.store.get("textureAtlas")));
                                    SkeletonJson json = new SkeletonJson(atlas);
                                    json.setScale(importScale);
                                    SkeletonData data = json.readSkeletonData(new FileHandle((File) PromoFiles.store.get("skeletonJson")));
                                    PromoAnimationClient.promoAnimation = new ActorRenderer(new PromoAnimationClient(), atlas, data);
                                    PromoAnimationClient.hitArea = new HitAreaMap(PromoAnimationClient.promoAnimation.skeleton);
                                    log("Container Init" + PromoFiles.ready);
                                } else {
                                    log("Nothing to promote");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Gives the GL thread time to run the load before init returns; the runnable
                    // may still run later.
                    Utility.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Does nothing unless the overlay is up and anchored; the move is posted to the UI thread with
     * the coordinates captured at call time.
     */
    private static void updateAdPosition(final float x, final float y) {
        if(!adActive || primaryBone == null) return;

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(nativeAds.size() > 0 && nativeAds.get(0) != null) {
                    nativeAds.get(0).setPosition(x, y);
                }
            }
        });
    }

    /**
     * Called each frame; it drives update first, so spot changes, timers and positions are applied
     * before drawing.
     */
    public static void render(PolygonSpriteBatch p) {
        try{
            update();
            if (!isReady() && !PromoFiles.ready) {
                return;
            }
            if(selectedSpot==null || spotIndex == -1)return;
            if(promoAnimation==null)return;

            if(selectedSpot.isNativeAd) {

                // Without the drawable bone, or after a fallback, nothing is drawn and drawReady
                // is cleared, which also makes handleTouch ignore native clicks.
                if (secondaryBone == null || fallbackShown) {
                    drawReady = false;
                    return;
                }
                ActorRenderer.draw(p, promoAnimation.skeleton);
                drawReady = true;

                // The bitmap is sized to the spot's drawable size, then drawn centered on the
                // drawable bone plus the spot offset, rotated by the bone's setup rotation minus
                // adBoneRotation; for example bone x 100, positionX 20 and width 60 give a left
                // edge of 100 + 20 - 30 = 90. It is drawn only while the overlay is down.
                bitmaps.get(0).bitmap.setSize(selectedSpot.drawableWidth,selectedSpot.drawableHeight);
                if (!adActive) {
                    Sprite.draw(p, bitmaps.get(0), (secondaryBone.getWorldX() + selectedSpot.positionX - bitmaps.get(0).getWidth() / 2), (secondaryBone.getWorldY() + selectedSpot.positionY - bitmaps.get(0).getHeight() / 2), bitmaps.get(0).getWidth() / 2, bitmaps.get(0).getHeight() / 2, secondaryBone.getData().getRotation() - selectedSpot.adBoneRotation, secondaryBone.getScaleX(), secondaryBone.getScaleY());
                }
            } else{
                ActorRenderer.draw(p, promoAnimation.skeleton);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void log(String msg) {
        String message = "PromoAnimationClient >>> " + msg;
        Logger.log(message);
    }

    /**
     * Switches to the named animation with looping. Any JSON error is rethrown unchecked and is
     * caught by the onMessage handler.
     */
    public static void registerAnimationEvents(JSONObject eventData) {
        try {
            String name = eventData.getString("animation");
            promoAnimation.setAnimation(name, true);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void setReady(boolean ready) {
        PromoAnimationClient.ready = ready;
    }

    /**
     * Returns true when the touch is consumed: promo loaded, a spot active, not the free version,
     * and the point inside the skeleton's hit area. Native spots also need an anchored bone and a
     * drawn frame and go to handleClick; other spots show the ad directly.
     */
    public static boolean handleTouch(int x, int y) {
        boolean success = false;
        if ((isReady() || PromoFiles.ready) && activeSpot != -1 && selectedSpot != null && !GameManager.isFreeVersion && hitArea != null && hitArea.contains(x, y)) {
            if (selectedSpot.isNativeAd && primaryBone != null && drawReady) {
                handleClick(x, y);
                success = true;
            } else if (!selectedSpot.isNativeAd) {
                log("Promo anim clicked");
                showNativeAd();
                success = true;
            }
        }
        return success;
    }

    /**
     * From the trigger animation, a click plays the transition once, or shows the ad at once if
     * the spot has none, and onAnimationEvent shows the ad when the transition is current. During
     * the popup, a click returns to the small trigger or, on a box whose name contains
     * boundingbox2, switches the spot to the fallback.
     */
    private static void handleClick(float x, float y) {
        if (currentAnimationName != null && promoAnimation.currentAnimationId == AnimRegistry.getAnimationId(currentAnimationName)) {
            if (selectedSpot.transitionAnimation != null) {
                promoAnimation.playAnimation(AnimRegistry.getAnimationId(selectedSpot.transitionAnimation), 1);
                // The skeleton moves to the touch point only when its root bone is away from x =
                // 0.
                if (promoAnimation.skeleton.getRootBone().getWorldX() != 0.0F) {
                    promoAnimation.skeleton.setPosition(x, y);
                }
            } else {
                showNativeAd();
            }
        } else if (promoAnimation.currentAnimationId == AnimRegistry.getAnimationId(selectedSpot.popupAnimation)) {
            if (selectedSpot.triggerAnimationLarge != null && selectedSpot.triggerAnimationSmall != null) {
                promoAnimation.setAnimation(selectedSpot.triggerAnimationSmall, true);
                nativeAds.get(0).hide();
                adActive = false;
            } else if (hitArea != null && hitArea.getBoxNameAt(x, y).contains("boundingbox2")) {
                fallbackShown = true;
                nativeAds.get(0).hide();
            }
        }

    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Per-frame state step, called from render; it needs a built renderer and either ready flag.
     */
    public static void update() {
        if ((isReady() || PromoFiles.ready) && promoAnimation != null) {
            try {
                activeSpot = GameSettings.instance.getPromoSpot();
                // -1 means no spot is active, so the overlay is hidden and every anchor and flag
                // is cleared, letting the next spot start from scratch.
                if(activeSpot == -1){
                    spotIndex = activeSpot;
                    if(nativeAds.size()>0){
                        nativeAds.get(0).hide();
                    }
                    adActive = false;
                    fallbackShown = false;
                    adX = 0;
                    adY = 0;
                    primaryBone = null;
                    secondaryBone = null;
                    currentAnimationName = null;
                    drawReady = false;
                    return;
                }
                // Spot-change work runs only when GameSettings reports a spot different from
                // spotIndex.
                if (activeSpot != spotIndex) {
                    selectSpot(activeSpot);

                    if (activeSpot == -1) return;

                    try {
                        // A new spot starts with the fallback and overlay flags cleared.
                        fallbackShown = false;
                        adActive = false;
                        if (!selectedSpot.isNativeAd) {
                            promoAnimation.setAnimation(selectedSpot.animation, true);
                        } else {

                            // If any of the three parallel lists is empty, all three are replaced
                            // by empty lists, the first ad slot is requested and the rest of
                            // update is skipped for this frame.
                            if (bitmaps.size() < 1 || bitmapTypes.size() < 1 || nativeAds.size() < 1) {
                                bitmaps = new ArrayList();
                                bitmapTypes = new ArrayList();
                                nativeAds = new ArrayList();
                                AdManager.downloadAd("nativeAd1");
                                return;
                            }

                            // With more than one entry in each list the oldest is dropped, so
                            // index 0 becomes the newer ad.
                            if (bitmaps.size() > 1 && bitmapTypes.size() > 1 && nativeAds.size() > 1) {
                                Logger.log("<<Native ad >> will remove 0th index of all lists");
                                bitmaps.remove(0);
                                bitmapTypes.remove(0);
                                nativeAds.remove(0);
                                Logger.log("<<Native ad >> bitmap list size = " + bitmaps.size());
                                Logger.log("<<Native ad >> bitmapType list size = " + bitmapTypes.size());
                                Logger.log("<<Native ad >> nativeAd list size = " + nativeAds.size());
                            }

                            // The two slots alternate: a ready nativeAd1 is used and nativeAd2
                            // requested, a ready nativeAd2 is used and nativeAd1 requested, and
                            // the slot just used is passed to ignoreSpot.
                            if (AdManager.isDownloaded("nativeAd1")) {
                                Logger.log("<<Native ad >> native ad 1 donwloaded ");

                                if (selectedSpot.triggerAnimationLarge != null && selectedSpot.triggerAnimationSmall != null) {
                                    // A bitmap typed icon or logo (case ignored) gets the small
                                    // trigger animation and any other type the large one; a spot
                                    // without both triggers shows the ad at once instead.
                                    if (!bitmapTypes.get(0).equalsIgnoreCase("icon") && !bitmapTypes.get(0).equalsIgnoreCase("logo")) {
                                        currentAnimationName = selectedSpot.triggerAnimationLarge;
                                        promoAnimation.setAnimation(currentAnimationName, true);
                                    } else {
                                        currentAnimationName = selectedSpot.triggerAnimationSmall;
                                        promoAnimation.setAnimation(currentAnimationName, true);
                                    }
                                } else {
                                    showNativeAd();
                                }

                                // Bones are looked up by the names in the spot after the animation
                                // is set; a null drawable bone makes render skip the spot, and a
                                // null ad bone blocks native clicks.
                                primaryBone = promoAnimation.skeleton.findBone(selectedSpot.adBone);
                                secondaryBone = promoAnimation.skeleton.findBone(selectedSpot.drawableBone);

                                Logger.log("<<Native ad >> downloading native ad 2");
                                AdManager.downloadAd("nativeAd2");
                                AdManager.ignoreSpot("nativeAd1");
                            } else if (AdManager.isDownloaded("nativeAd2")) {
                                Logger.log("<<Native ad >> native ad 2 donwloaded ");

                                if (selectedSpot.triggerAnimationLarge != null && selectedSpot.triggerAnimationSmall != null) {
                                    if (!bitmapTypes.get(0).equalsIgnoreCase("icon") && !bitmapTypes.get(0).equalsIgnoreCase("logo")) {
                                        currentAnimationName = selectedSpot.triggerAnimationLarge;
                                        promoAnimation.setAnimation(currentAnimationName, true);
                                    } else {
                                        currentAnimationName = selectedSpot.triggerAnimationSmall;
                                        promoAnimation.setAnimation(currentAnimationName, true);
                                    }
                                } else {
                                    showNativeAd();
                                }

                                primaryBone = promoAnimation.skeleton.findBone(selectedSpot.adBone);
                                secondaryBone = promoAnimation.skeleton.findBone(selectedSpot.drawableBone);
                                Logger.log("<<Native ad >> Re-download native ad 1 ");
                                AdManager.downloadAd("nativeAd1");
                                AdManager.ignoreSpot("nativeAd2");
                            } else if (!AdManager.isDownloading("nativeAd1") && !AdManager.isDownloading("nativeAd2")) {
                                AdManager.downloadAd("nativeAd1");
                                Logger.log("No animation Downloading ad");
                                fallbackShown = true;
                            } else {
                                AdManager.downloadAd("nativeAd1");
                                fallbackShown = true;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // Clearing ready here means update, render and handleTouch then run only
                        // while PromoFiles.ready is true.
                        e.printStackTrace();
                        setReady(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            if (selectedSpot != null) {
                // Spot position, scale and rotation are reapplied every frame except while the
                // transition plays, so the touch position set by handleClick holds during it.
                if (selectedSpot.transitionAnimation == null || promoAnimation.currentAnimationId != AnimRegistry.getAnimationId(selectedSpot.transitionAnimation)) {
                    promoAnimation.skeleton.setPosition(selectedSpot.positionX, selectedSpot.positionY);
                    promoAnimation.skeleton.getRootBone().setScale(selectedSpot.scaleX, selectedSpot.scaleY);
                    promoAnimation.skeleton.getRootBone().setRotation(selectedSpot.rotation);
                }
                // When the show-ad delay runs out, the spot goes back to its idle animation, the
                // overlay is hidden and the ad is marked inactive.
                if (delayTimer != null && delayTimer.tick() && delayTimer.isRunning()) {
                    delayTimer.stop();
                    promoAnimation.setAnimation(selectedSpot.animation, true);
                    if (nativeAds.size() > 0) nativeAds.get(0).hide();
                    adActive = false;
                }

                if (primaryBone != null) {
                    // The primary bone's world position plus the spot offset, scaled to device
                    // pixels; for example bone x 50, positionX 150 and scaleX 1.5 give adX 300.
                    // Without an anchored bone the previous values are passed on.
                    adX = (primaryBone.getWorldX() + selectedSpot.positionX) * scaleX;
                    adY = (primaryBone.getWorldY() + selectedSpot.positionY) * scaleY;
                }
                updateAdPosition(adX, adY);

                promoAnimation.update();
                hitArea.update();
            }
        }catch (Exception e){
                e.printStackTrace();
        }

        }
    }

    /**
     * Clears anchors, flags and position and replaces the three ad lists with empty ones; ready,
     * adActive, the timer and the renderer keep their values.
     */
    private static void reset() {
        drawReady = false;
        fallbackShown = false;
        adX = 0;
        adY = 0;
        primaryBone = null;
        secondaryBone = null;
        currentAnimationName = null;
        bitmaps = new ArrayList();
        bitmapTypes = new ArrayList();
        nativeAds = new ArrayList();
    }

    /**
     * Does nothing once ready. Skeleton creation is posted to the GL thread, and ready is only set
     * there, so the retry loop in init keeps trying until that runnable has run.
     */
    private static void initSpine() {
        if (!isReady()) {
            // Calls the inherited initPromo, then reads the inherited loaded flag to decide
            // whether to build the skeleton.
            PromoAnimationManager.initPromo();
            try {
                if (loaded) {
                    // Dropping the old renderer first makes render, update and handleTouch skip
                    // their work until the GL thread has built the new one.
                    promoAnimation = null;
                    hitArea = null;
                    // importScale is copied so the posted runnable uses the value from the time of
                    // posting.
                    final float scale = importScale;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            TextureAtlas atlas = new TextureAtlas(new FileHandle(atlasFile));
                            SkeletonJson json = new SkeletonJson(atlas);
                            json.setScale(scale);
                            SkeletonData data = json.readSkeletonData(new FileHandle(jsonFile));

                            promoAnimation = new ActorRenderer(new PromoAnimationClient(), atlas, data);
                            hitArea = new HitAreaMap(promoAnimation.skeleton);

                            setReady(promoAnimation != null);
                            log("Spine animation initialized " + isReady());
                        }
                    });
                    // Gives the posted runnable time to run before the retry loop checks ready.
                    Utility.sleep(500);

                } else {
                    log("SuperInitialization failed");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the popup in one of two ways: with an adDuration it plays once and a frame timer ends
     * it in update; otherwise, with adLoops, it plays that many times and onAnimationEvent ends
     * it. With neither, the current animation is left as it is.
     */
    private static void showNativeAd() {
        if (selectedSpot.adDuration != 0) {
            promoAnimation.setAnimation(selectedSpot.popupAnimation, false);
            primaryBone = promoAnimation.skeleton.findBone(selectedSpot.adBone);
            delayTimer = new FrameTimer(selectedSpot.adDuration);
            delayTimer.start();
        } else if (selectedSpot.adLoops != 0) {
            promoAnimation.playAnimation(AnimRegistry.getAnimationId(selectedSpot.popupAnimation), selectedSpot.adLoops);
            primaryBone = promoAnimation.skeleton.findBone(selectedSpot.adBone);
        }

        // code for making view at right position
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is sized from the spot's height and width and placed at the primary
                // bone plus the spot offset, all scaled to device pixels; without an overlay, bone
                // or spot the native spot falls back and stops drawing.
                if (nativeAds != null && nativeAds.size() > 0 && nativeAds.get(0) != null && primaryBone != null && selectedSpot != null) {
                    nativeAds.get(0).show(selectedSpot.adHeight * scaleY, selectedSpot.adWidth * scaleX, (primaryBone.getWorldX() + selectedSpot.positionX) * scaleX, (primaryBone.getWorldY() + selectedSpot.positionY) * scaleY);
                } else {
                    drawReady = false;
                    fallbackShown = true;
                }
            }
        });


        // Set at once, before the UI-thread show has run, so render skips the bitmap from the next
        // frame.
        adActive = true;

        // The slot number forms the ad name, for example adSlot 2 gives nativeAd2.
        AdManager.ignoreSpot("nativeAd" + selectedSpot.adSlot);
    }

    /**
     * When the popup with a loop count is current, the spot returns to its trigger animation (the
     * small one if none was chosen) and the overlay is hidden; when the transition is current, the
     * ad is shown.
     */
    @Override
    public void onAnimationEvent(int animationId) {
        if (promoAnimation.currentAnimationId == AnimRegistry.getAnimationId(selectedSpot.popupAnimation) && selectedSpot.adLoops != 0) {
            if (currentAnimationName != null) {
                promoAnimation.setAnimation(currentAnimationName, true);
            } else {
                promoAnimation.setAnimation(selectedSpot.triggerAnimationSmall, true);
            }

            nativeAds.get(0).hide();
            adActive = false;
        }

        if (selectedSpot.transitionAnimation != null && promoAnimation.currentAnimationId == AnimRegistry.getAnimationId(selectedSpot.transitionAnimation)) {
            showNativeAd();
        }
    }

    /**
     * An event name containing impression sets the overlay text while the ad is shown and drawn;
     * then each action listed for the event in eventActions runs, change_animation on this thread
     * and any other type on a new thread through NotificationSigner. Errors, including those
     * rethrown by registerAnimationEvents, are printed.
     */
    @Override
    public void onMessage(int animationId, final float time, String eventName) {
        log("Animation Event : " + eventName);

        try {
            if(eventName!=null)
            if (eventName.contains("impression") && adActive && drawReady) {
                if(nativeAds.get(0)!= null && nativeAds.size() > 0 && nativeAds.get(0) != null)
                nativeAds.get(0).setText(eventName);
            }

            JSONArray nots = eventActions.get(eventName);
            for(int i = 0; i < nots.length(); i++) {
                final JSONObject action = nots.getJSONObject(i);
                if (action.getString("type").equals("change_animation")) {
                    registerAnimationEvents(action);
                } else {
                    (new Thread(new Runnable() {
                        public void run() {
                            NotificationSigner.performAction(action, false);
                        }
                    })).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears both load flags and rebuilds the skeleton on the calling thread, which blocks there
     * for 500 ms when initPromo leaves the files loaded.
     */
    @Override
    public void onReady() {
        ready = false;
        loaded = false;
        initSpine();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged; the return type only lets callers write throw
        // rethrow(...).
        throw (T)thrown;
    }
}
