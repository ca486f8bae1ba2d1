/*
 * Loads a downloadable promo animation and its per-screen placements, all held in static state.
 * registerPromoAction wipes the private promoAnim folder and the stored config, then saves the new
 * config under promo_action_json. It copies or downloads each listed file into that folder and
 * marks the config registered; with publish it also loads spots, actions and scale, calls the
 * listener and hands the files to PromoFiles. initPromo rebuilds the same state at startup from
 * the stored config, registering again until the marker appears. Callers then pick a spot by index
 * with selectSpot and run the configured actions with runActionsAsync.
 */
package com.taltavik.riextensions.ads.promo;

import android.content.Context;

import com.taltavik.riextensions.AppCore;
import com.taltavik.riextensions.notifications.NotificationSigner;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PromoAnimationManager
{
    /**
     * Path of the promoAnim folder, set only by initPromo.
     */
    public static String animationDir;
    /**
     * Makes registerPromoAction return at once while a registration is in progress; that method
     * clears it again before each of its returns past the guard.
     */
    private static boolean registering= false;
    /**
     * True only after initPromo found both skeleton files and loaded spots, actions and events;
     * unregisterPromoAction and each initPromo call reset it.
     */
    protected static boolean loaded= false;
    /**
     * Index last passed to selectSpot, or -1 after unregisterPromoAction or initPromo.
     */
    protected static int spotIndex;
    /**
     * Set to -1 here whenever spotIndex is reset or the selected spot has no animation.
     */
    protected static int activeSpot;
    /**
     * The config's "actions" array, run by runActionsAsync and published to PromoFiles.
     */
    protected static JSONArray actions=null;
    /**
     * Parsed from the config's "import_scale" string; keeps its earlier value if that parse fails
     * in initPromo.
     */
    protected static float importScale;
    /**
     * Listing of the promoAnim folder, taken at the end of initPromo.
     */
    protected static File[] cachedFiles;
    /**
     * skeleton.atlas and skeleton.json in the promoAnim folder, set by initPromo; a published
     * registration passes whatever these hold at that moment.
     */
    public static File atlasFile;
    public static File jsonFile;

    /**
     * Spot chosen by selectSpot, or null when that spot has no animation.
     */
    public static PromoSpot selectedSpot;
    /**
     * Maps each event name to its action list; rebuilt by registerAnimationEvents.
     */
    public static HashMap<String, JSONArray> eventActions;

    /**
     * Nine default spots with no animation and unit scale. A spot's array index is the id
     * selectSpot takes, so menu is 0 and credits is 8. loadSpots replaces the whole array with
     * fresh defaults in the same order.
     */
    public static PromoSpot[] spots = {

        new PromoSpot("menu",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),
        new PromoSpot("level_select",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
        new PromoSpot("character_select",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),// Character Select
        new PromoSpot("level_loading",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),// level_loading
        new PromoSpot("level_pause",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// level_pause
        new PromoSpot("level_complete",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// level_complete
        new PromoSpot("level_over",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// level_over
        new PromoSpot("help",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// Help
        new PromoSpot("credits",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null)// Credits
    };

    // notified when a published promo action is ready
    public static PromoCallback listener;

    /**
     * All members are static; the protected constructor only allows the class to be subclassed.
     */
    protected PromoAnimationManager()
    {
    }

    public static void setCallback(PromoCallback callback)
    {
        listener = callback;
    }

    /**
     * Replaces eventActions with a new map even when the config has no animation_events. Each
     * event's actions are first performed with the flag true, then stored under the event's
     * string; a repeated string keeps the last actions. An exception ends the loop but keeps the
     * events already stored.
     */
    private static void registerAnimationEvents(JSONObject jsonObject)
    {
        eventActions = new HashMap<>();
        if(!jsonObject.has("animation_events"))
            return;
        try
        {
            JSONArray animationEventsArray = jsonObject.getJSONArray("animation_events");
            for (int i = 0; i < animationEventsArray.length(); i++)
            {
                JSONObject jObjEvent = animationEventsArray.getJSONObject(i);
                log("Registering Animation Event : "+jObjEvent.getString("string"));
                JSONArray actions = jObjEvent.getJSONArray("actions");
                NotificationSigner.performActions(actions,true);
                eventActions.put(jObjEvent.getString("string"),actions);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Re-entrant calls are ignored while a registration runs. A failed registration removes the
     * stored config and clears registering, so a later call registers again.
     */
    public static void registerPromoAction(final JSONObject jsonObject, boolean publish) {
        if(registering) return;
        registering = true;
        // Starts from a clean slate: deletes the promoAnim folder and the stored config, and
        // resets loaded and the spot indices, before anything new is written.
        unregisterPromoAction(jsonObject);
        try {

            log("Registering promoAction " + jsonObject);
            // Saved before the files are fetched and without the marker; a failed fetch removes it
            // again through unregisterPromoAction.
            Utility.putPreference("promo_action_json", jsonObject.toString());

            // A config without a files array throws JSONException here and ends in the catch
            // below.
            JSONArray files = jsonObject.getJSONArray("files");
            for (int i = 0; i < files.length(); i++)
            {
                String fileurl = files.getString(i);
                // Keeps the text after the last slash, so "assets/promo/skeleton.atlas" is saved
                // as skeleton.atlas in the promoAnim folder; an entry with no slash is used whole.
                String filename = fileurl.substring(fileurl.lastIndexOf('/') + 1);
                // getStorageDir recreates the folder that unregisterPromoAction just deleted.
                String savepath = getStorageDir("promoAnim") + "/" + filename;
                if(fileurl.startsWith("assets/"))
                {
                    // A single failed file aborts the whole registration. Files already saved go
                    // with the deleted folder, the stored config is removed and the marker is
                    // dropped from the caller's object.
                    if(!Utility.copyFileFromAssets(fileurl,savepath))
                    {
                        log("Failed to copy file " + fileurl);
                        unregisterPromoAction(jsonObject);
                        jsonObject.remove("promo_action_isregistered");
                        registering = false;
                        return;
                    }
                }
                else if (!Utility.downloadFile(fileurl, savepath))
                {
                    log("Failed to download file " + fileurl);
                    unregisterPromoAction(jsonObject);
                    jsonObject.remove("promo_action_isregistered");
                    registering = false;
                    return;
                }
            }
            // Marker written only after every file succeeded; initPromo loops until it appears or
            // a failure removes the stored config.
            jsonObject.put("promo_action_isregistered", "true");
            // Stored again with the marker, so a later initPromo reads a registered config and
            // skips the retry loop.
            Utility.putPreference("promo_action_json", jsonObject.toString());
        }
        catch (JSONException e)
        {
            // Removing the stored config here also ends initPromo's retry loop.
            e.printStackTrace();
            unregisterPromoAction(jsonObject);
            registering = false;
            return;
        }

        log("Promo Action registered " + jsonObject);
        // Published path: actions, spots and import_scale are loaded and the listener is called
        // before PromoFiles receives the files. The listener must be set with setCallback first,
        // because any exception here is only printed and skips the rest of the block.
        if(publish)
            try {
                actions = jsonObject.getJSONArray("actions");
                loadSpots(jsonObject);
                importScale = Float.parseFloat(jsonObject.getString("import_scale"));
                listener.onReady();
                PromoFiles.publishFiles(atlasFile, jsonFile, actions);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        else
            try {
                // The unpublished path reloads only the spots; actions, importScale and PromoFiles
                // stay as they were.
                loadSpots(jsonObject);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        registering = false;
    }

    public static String getStorageDir(String folder)
    {
        // Private app directory, created by getDir if absent; needs AppCore.activity set.
        return ((Context) AppCore.activity).getDir(folder, Context.MODE_PRIVATE).getPath();
    }

    /**
     * spotAreaId indexes spots, 0 to 8 in the default order; any other value throws
     * ArrayIndexOutOfBoundsException. spotIndex keeps the index even when the spot is rejected.
     */
    public static void selectSpot(int spotAreaId)
    {
        log("onSpotChanged("+spotAreaId+")");

        selectedSpot = spots[spotAreaId];
        log("selected spot : "+selectedSpot);
        spotIndex = spotAreaId;
        // A spot the config never named keeps a null animation, so it counts as no selection.
        if(selectedSpot.animation==null)
        {
            activeSpot=-1;
            selectedSpot=null;
        }
    }

    /**
     * Reads the config's spots array onto fresh default spots, so screens missing from the config
     * fall back to no animation. Each entry needs name, animation, position, rotation and scale.
     * The ad fields are optional and read only when isNativeAd parses as true. An entry whose name
     * matches no spot id is skipped, and a repeated name keeps the last entry. Any failure
     * propagates unchanged and leaves the array partly filled.
     */
    protected static void loadSpots(JSONObject jsonObject)
    {
        try
        {
            JSONArray spotsArray = jsonObject.getJSONArray("spots");
            PromoAnimationManager.spots = new PromoSpot[]
            {

                    new PromoSpot("menu",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),
                    new PromoSpot("level_select",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),
                    new PromoSpot("character_select",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),// Character Select
                    new PromoSpot("level_loading",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0, null),// level_loading
                    new PromoSpot("level_pause",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// level_pause
                    new PromoSpot("level_complete",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// level_complete
                    new PromoSpot("level_over",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// level_over
                    new PromoSpot("help",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null),// Help
                    new PromoSpot("credits",false, null, 0, 0, 0, 1f, 1f,null, null, 0, 0, null, 0, 0, 0, null, null, null, 0, 0,null)// Credits
            };

            for (int i = 0; i < spotsArray.length(); i++)
            {
                JSONObject jObj = spotsArray.getJSONObject(i);
                String name = jObj.getString("name");
                String animation = jObj.getString("animation");

                boolean isNativeAd = false;
                String drawableType = null, drawableBone = null, adBone = null, triggerAnimationSmall= null,
                        triggerAnimationLarge = null, popupAnimation = null, transitionAnimation = null;
                String isVideo = "false";
                int drawableWidth=0,  drawableHeight=0, adWidth=0, adHeight=0,
                        adBoneRotation=0, adDuration=0, adLoops=0;

                Logger.log("has native ad " + isNativeAd);
                if(jObj.has("isNativeAd"))
                {
                    isNativeAd = Boolean.parseBoolean(jObj.getString("isNativeAd"));
                }
                if(isNativeAd)
                {
                    if (jObj.has("drawableType"))
                    {
                        drawableType = jObj.getString("drawableType");
                        Logger.log("has drawable type " + drawableType);
                    }
                    if (jObj.has("drawableBone"))
                    {
                        drawableBone = jObj.getString("drawableBone");
                        Logger.log("has drawable bone " + drawableBone);
                    }
                    if (jObj.has("drawableDimensions"))
                    {
                        String drawableDimen = jObj.getString("drawableDimensions");
                        // Dimension strings are "width,height", so "300,250" gives 300 and 250; a
                        // missing comma throws ArrayIndexOutOfBoundsException.
                        drawableWidth = Integer.parseInt(drawableDimen.split(",")[0]);
                        drawableHeight = Integer.parseInt(drawableDimen.split(",")[1]);
                        Logger.log("has drawable dimensions " + drawableDimen);
                    }
                    if (jObj.has("adBone"))
                    {
                        adBone = jObj.getString("adBone");
                    }
                    if (jObj.has("adBoneRotation"))
                    {
                        adBoneRotation = Integer.parseInt(jObj.getString("adBoneRotation"));
                    }
                    if (jObj.has("adDimensions"))
                    {
                        String adDimen = jObj.getString("adDimensions");
                        adWidth = Integer.parseInt(adDimen.split(",")[0]);
                        adHeight = Integer.parseInt(adDimen.split(",")[1]);
                    }
                    if(jObj.has("triggerAnimationSmall"))
                    {
                        triggerAnimationSmall = jObj.getString("triggerAnimationSmall");
                    }
                    if(jObj.has("triggerAnimationLarge"))
                    {
                        triggerAnimationLarge = jObj.getString("triggerAnimationLarge");
                    }
                    if(jObj.has("popUpAnimation"))
                    {
                        popupAnimation = jObj.getString("popUpAnimation");
                    }
                    if(jObj.has("transitionAnimation"))
                    {
                        transitionAnimation = jObj.getString("transitionAnimation");
                    }
                    if(jObj.has("adDuration"))
                    {
                        adDuration = Integer.parseInt(jObj.getString("adDuration"));
                    }
                    if(jObj.has("adLoops"))
                    {
                        adLoops = Integer.parseInt(jObj.getString("adLoops"));
                    }
                    if(jObj.has("isVideo"))
                    {
                        // Kept as text and later turned into autoTrigger; anything but a
                        // case-insensitive "true" gives false.
                        isVideo = jObj.getString("isVideo");
                    }

                }

                String position,scale;
                int positionX,positionY,rotation;
                float scaleX,scaleY;
                position = jObj.getString("position");
                // Position "120,-40" gives positionX 120 and positionY -40, and scale "1.5,0.5"
                // gives scaleX 1.5 and scaleY 0.5; Integer.parseInt rejects spaces around the
                // numbers.
                positionX = Integer.parseInt(position.split(",")[0]);
                positionY = Integer.parseInt(position.split(",")[1]);
                rotation = Integer.parseInt(jObj.getString("rotation"));
                scale = jObj.getString("scale");
                scaleX = Float.parseFloat(scale.split(",")[0]);
                scaleY = Float.parseFloat(scale.split(",")[1]);
                log("Spot to be loaded ("+name+","+animation+", "+positionX+", "+positionY+", "+rotation+", "+scaleX+", "+scaleY+","+drawableBone+")");

                // Linear search by spotId. Every field below is overwritten, so a non-native entry
                // resets the ad fields to null and 0.
                for (int j = 0; j < PromoAnimationManager.spots.length; j++) {

                    PromoSpot pSpot = PromoAnimationManager.spots[j];
                    if(pSpot.spotId.equals(name))
                    {
                        pSpot.animation = animation;
                        pSpot.positionX = positionX;
                        pSpot.positionY = positionY;
                        pSpot.rotation = rotation;
                        pSpot.scaleX = scaleX;
                        pSpot.scaleY = scaleY;
                        pSpot.isNativeAd = isNativeAd;
                        pSpot.drawableType = drawableType;
                        pSpot.drawableBone = drawableBone;
                        pSpot.drawableWidth = drawableWidth;
                        pSpot.drawableHeight = drawableHeight;
                        pSpot.adBone = adBone;
                        pSpot.adWidth = adWidth;
                        pSpot.adHeight = adHeight;
                        pSpot.adBoneRotation = adBoneRotation;
                        pSpot.popupAnimation = popupAnimation;
                        pSpot.triggerAnimationSmall = triggerAnimationSmall;
                        pSpot.triggerAnimationLarge = triggerAnimationLarge;
                        pSpot.adDuration = adDuration;
                        pSpot.adLoops = adLoops;
                        pSpot.transitionAnimation = transitionAnimation;
                        pSpot.autoTrigger = Boolean.parseBoolean(isVideo);
                        log("Spot loaded " + pSpot);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // rethrow throws the caught Throwable itself; this outer throw only gives the method a
            // way to end without a return. The callers in registerPromoAction and initPromo catch
            // it.
            throw PromoAnimationManager.<RuntimeException>rethrow(e);
        }
    }

    public static void log(String message)
    {

        Logger.log("PromoAnimationManager.java >>> "+message);
    }

    /**
     * The argument is only logged; the state cleared is the shared folder, the stored config, the
     * loaded flag and the spot indices. Any exception is printed and not passed on.
     */
    public static void unregisterPromoAction(JSONObject jsonObject)
    {
        try
        {
            log("Unregistering "+jsonObject);
            File promoAnimationDir = new File(getStorageDir("promoAnim"));
            Utility.deleteRecursively(promoAnimationDir);
            Utility.removePreference("promo_action_json");
            loaded = false;
            spotIndex = -1;
            activeSpot = -1;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * loaded is cleared first, so each early return below leaves the promo unloaded.
     */
    protected static void initPromo()
    {
        loaded = false;
        try
        {

            // "null" is the sentinel default: with no stored config there is nothing to load.
            if(Utility.getPreference("promo_action_json","null").equals("null"))
            {
                log("PROMO_ACTION_JSON is null");
                log("SENDING OFFLINE ANIMATION FOR USE");
                return;
            }
            else
            {
                JSONObject jsonObject = new JSONObject(Utility.getPreference("promo_action_json", null));
                if (jsonObject.has("promoting"))
                {
                    String promoting = jsonObject.getString("promoting");
                    // There is no promo when the promoted package is already among the installed
                    // apps.
                    if (Utility.getInstalledApps().contains(promoting))
                    {
                        log(promoting + " is already installed hence returning");
                        return;
                    }
                }

                // The expiry check uses the JSON from NotificationSigner.getJson(), not the promo
                // config.
                if(NotificationSigner.isExpired(new JSONObject(NotificationSigner.getJson()),false)) // if this promo action is expired hence return
                {
                    log("launch count is expired");
                    return;
                }

                // Retries registration every 500 ms until the files are in place; a failed
                // registration removes the stored config, which ends the loop.
                while (!jsonObject.has("promo_action_isregistered") && !Utility.getPreference("promo_action_json","null").equals("null"))
                {
                    log("Promo action not registered");
                    registerPromoAction(jsonObject,false);
                    Utility.sleep(500);
                }
                // The names are fixed, so registration must have saved files named skeleton.atlas
                // and skeleton.json for the promo to load.
                animationDir = getStorageDir("promoAnim");
                atlasFile = new File(animationDir+"/skeleton.atlas");
                jsonFile = new File(animationDir+"/skeleton.json");
                // Without both files, loaded stays false and nothing from this config is loaded
                // into spots, actions or events.
                if(atlasFile.exists() && jsonFile.exists())
                {
                    // Actions and spots load before import_scale, so a bad scale string is printed
                    // and keeps the earlier scale while the rest still loads.
                    actions = jsonObject.getJSONArray("actions");
                    loadSpots(jsonObject);
                    try
                    {
                        importScale = Float.parseFloat(jsonObject.getString("import_scale"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Registering the events also performs each event's actions right away.
                    registerAnimationEvents(jsonObject);
                    log("Container Object Created");
                    loaded = true;
                }

                // Runs whether or not the files exist; when the block above was skipped, it uses
                // the actions left from an earlier load.
                PromoFiles.publishFiles(atlasFile, jsonFile, actions);

                cachedFiles = new File(animationDir).listFiles();
            }
        }
        catch (Exception e)
        {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }
        // Reached after a normal finish or a caught exception, but not after the early returns
        // above.
        spotIndex = -1;
    }

    /**
     * Each call starts a new thread, and a null or empty action list runs nothing. The thread
     * reads the actions field when it runs, not when it is started.
     */
    public static void runActionsAsync()
    {
        if(actions!=null && actions.length()>0)
        {
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    NotificationSigner.performActions(actions,false);
                }
            }).start();
        }

    }

    // rethrows the original exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Generic casts are erased, so this cast never fails and the original Throwable leaves as
        // is, with T inferred as RuntimeException at the call site.
        throw (T) thrown;
    }

    public interface PromoCallback
    {
        /**
         * Called once a published promo action has been registered and its spots are loaded.
         * @see PromoAnimationManager#setCallback(PromoCallback)
         * @see PromoAnimationManager#selectedSpot
         * @see PromoAnimationManager#selectSpot(int)
         * @see PromoAnimationManager#runActionsAsync()
         * @see PromoFiles#store
         */
        void onReady();
    }
}
