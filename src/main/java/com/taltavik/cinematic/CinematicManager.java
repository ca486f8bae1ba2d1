/*
 * Keeps every Cinematic by id plus a separate list of active ones, and updateAll ticks only the
 * active list, in list order. Cinematics are registered with add, and loadAll then attaches each
 * one to the scene. Cinematic.activate and Cinematic.deactivate keep the active list in step
 * through the methods of the same name here.
 */
package com.taltavik.cinematic;

import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;

public class CinematicManager {
    public Dictionary<Integer, Cinematic> cinematicsById;
    private ActionQueue<Cinematic> activeCinematics;

    public CinematicManager() {
        this.cinematicsById = new Dictionary<>();
        this.activeCinematics = new ActionQueue<>();
    }


    public void updateAll() {
        for (int i = 0; i < this.activeCinematics.size(); ++i) {
            this.activeCinematics.get(i).update();
        }
    }


    public void add(final Cinematic cinematic) {
        // If the id map is null, both collections are rebuilt, dropping any earlier active
        // entries.
        if (this.cinematicsById == null) {
            this.cinematicsById = new Dictionary<>();
            this.activeCinematics = new ActionQueue<>();
        }
        this.cinematicsById.put(cinematic.getId(), cinematic);
        // A cinematic whose activated flag is already set, as with the "activated" attribute,
        // joins the active list at once.
        if (cinematic.activated) {
            this.activeCinematics.add(cinematic);
        }
    }


    public void loadAll(final GameContext gameContext) {
        final Object[] keys = this.cinematicsById.keys();
        for (int i = 0; i < keys.length; ++i) {
            this.cinematicsById.get((Integer) keys[i]).attach(gameContext);
        }
    }


    public void resetAll() {
        final Object[] values = this.cinematicsById.values();
        for (int i = 0; i < values.length; ++i) {
            ((Cinematic) values[i]).reset();
        }
    }


    public void activate(final Cinematic cinematic) {
        // The contains check keeps a cinematic from being listed, and so updated, twice per frame.
        if (!this.activeCinematics.contains(cinematic)) {
            this.activeCinematics.add(cinematic);
        }
    }


    public void deactivate(final Cinematic cinematic) {
        this.activeCinematics.remove(cinematic);
    }
}
