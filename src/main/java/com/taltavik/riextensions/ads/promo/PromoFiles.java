/*
 * Shares the promo skeleton atlas, skeleton JSON and action list through one static EventBundle
 * under fixed keys, refilled on each publishFiles call.
 */
package com.taltavik.riextensions.ads.promo;

import java.io.File;

import org.json.JSONArray;

import com.taltavik.riextensions.utilities.EventBundle;

public class PromoFiles {
    public static String basePath;
    public static boolean ready;
    public static EventBundle store = new EventBundle();

    public static void publishFiles(File skeleton, File skeletonJson, JSONArray actions) {
        store.put("actions", actions);
        store.put("textureAtlas", skeleton);
        store.put("skeletonJson", skeletonJson);
    }
}
