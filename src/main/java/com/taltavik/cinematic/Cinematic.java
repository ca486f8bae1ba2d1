/*
 * Drives a group of scene actors along keyframed tracks loaded from a JSON snippet, repeating for
 * a set number of loops and optionally reversing when done. attach must run first: it reads the
 * snippet and gives each found actor a CinematicTrack stored under this object's id. It also
 * records the longest track. activate, resume, deactivate and reverse then switch the actors in
 * and out of that state, and they keep the scene's CinematicManager in step. onTrackFinished
 * counts finished actors to choose between another loop and stopping.
 */
package com.taltavik.cinematic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.log.Logger;

public class Cinematic extends GameObject {
    /**
     * Actors found in the scene during attach, keyed by their apostrophe-stripped snippet name.
     */
    Dictionary<String, GameObject> actorsByName;
    /**
     * Every found actor; activate, resume, deactivate and reverse walk this list, and its size
     * refills pendingActors.
     */
    ActionQueue<GameObject> actors;
    GameContext scene;

    /**
     * Subset of actors whose typeId is 2, 3, 7 or 10; only these are ticked by update.
     */
    ActionQueue<GameObject> playableActors;

    /**
     * Actors still running the current loop; onTrackFinished counts it down to 0.
     */
    int pendingActors;
    int loopCount;
    boolean activateOnStart;
    /**
     * Loops left in this run, starting at loopCount; reaching 0 stops the cinematic.
     */
    int remainingLoops;
    int direction = 1; // -1: To reverse playback
    /**
     * Largest lastFrame among the actors' tracks, set in attach.
     */
    float duration;
    /**
     * getId() of the track that supplied duration.
     */
    int endFrame;
    public boolean highlighted;
    Dictionary<String, String> attributes;
    private boolean canBeReversed;
    float[] bounds;
    Position origin;
    /**
     * left to bottom are pos plus off[0..3]; example: pos (100, 50) and off (-10, -5, 20, 15) give
     * left 90, top 45, right 120 and bottom 65.
     */
    float left;
    float top;
    float right;
    float bottom;
    boolean activated;

    public Cinematic(final String name, final float[] pos, final float[] off, final Dictionary<String, String> attributes, final GameContext scene) {
        this.typeId = 9;
        this.name = name;
        this.origin = new Position(pos[0], pos[1]);
        this.bounds = off;
        this.attributes = attributes;
        // A missing loopCount defaults to 1; a non-numeric value throws NumberFormatException
        // here.
        this.loopCount = Integer.parseInt(attributes.getOrDefault("loopCount", "1"));
        // activate, activated and canBeReversed are flags set by key presence alone; their values
        // are never read.
        this.activateOnStart = attributes.containsKey("activate");
        this.remainingLoops = this.loopCount;
        this.left = pos[0] + off[0];
        this.top = pos[1] + off[1];
        this.right = pos[0] + off[2];
        this.bottom = pos[1] + off[3];
        this.activated = attributes.containsKey("activated");
        this.canBeReversed = attributes.containsKey("canBeReversed");
        this.scene = scene;
    }


    @Override
    public void update() {
        // playableActors is only built in attach, so calling update before attach throws a
        // NullPointerException.
        for (int i = 0; i < this.playableActors.size(); ++i)
            this.playableActors.get(i).tick();
    }


    @Override
    public void onAnimationEvent(final int animationId) {
    }


    @Override
    public void onMessage(final int animationId, final float time, final String eventName) {
    }


    @Override
    public void draw(final PolygonSpriteBatch polygonSpriteBatch, final Position position) {
    }


    /**
     * Example with loopCount 2 and three actors: the third finish drops remainingLoops to 1, and
     * resume restarts all three. After three more finishes it reaches 0 and deactivate runs, which
     * through reset refills remainingLoops and pendingActors for a later activation.
     */
    public void onTrackFinished(final GameObject actor, final CinematicTrack track) {
        --this.pendingActors;

        // All actors have finished their routes
        if (this.pendingActors == 0) {
            --this.remainingLoops;
            if (this.remainingLoops == 0) {
                this.deactivate();

                if (this.canBeReversed) {
                    // Flips direction and calls exitState on every actor after the run has already
                    // been deactivated.
                    this.reverse();
                }
            } else {
                this.resume(); // Start the next loop
            }
        }
    }


    @Override
    public void attach(final GameContext scene) {
        final JsonReader jsonReader = new JsonReader();
        // The path is the scene folder plus /Snippets/<name>.json; a missing or malformed file
        // makes this call throw.
        final JsonValue jsonValue = jsonReader.parse(Gdx.files.internal(scene.folderPath + "/Snippets/" + this.name + ".json"));
        this.actorsByName = new Dictionary<>();
        this.actors = new ActionQueue<>();
        this.playableActors = new ActionQueue<>();
        final JsonValue actorsJson = jsonValue.get("actors");
        for (int i = 0; i < actorsJson.size; ++i) {
            final JsonValue actorJson = actorsJson.get(i);
            final String actorName = actorJson.name.replaceAll("'", "");
            // Actors missing from scene.entitiesByName are skipped without a log, so actors can be
            // shorter than the snippet's list.
            final GameObject actor = scene.entitiesByName.get(actorName);
            if (actor != null) {
                this.actorsByName.put(actorName, actor);
                this.actors.add(actor);
                // Rotation and scale are written before CinematicTrack.create because the vertex,
                // scale and rotation parsers read velocity and scale3 to make their keyframes
                // relative to the actor.
                actor.velocity.z = Float.parseFloat(actorJson.get("setup").get("rotation").getString("z"));
                float scaleX = Float.parseFloat(actorJson.get("setup").get("scale").getString("x"));
                float scaleY = Float.parseFloat(actorJson.get("setup").get("scale").getString("y"));
                // Only typeId 2 takes the snippet's scale; every other actor is reset to 1, so its
                // scale-track values are divided by 1.
                if (actor.typeId == 2) {
                    actor.scale3.x = scaleX;
                    actor.scale3.y = scaleY;
                } else {
                    actor.scale3.x = 1.0f;
                    actor.scale3.y = 1.0f;
                }
                final CinematicTrack track = CinematicTrack.create(actorJson, this, actor);
                // The track is stored on the actor under this cinematic's id, which the duration
                // loop below reads back.
                actor.addState(this.getId(), track);
                switch (actor.typeId) {
                    case 2:
                    case 3:
                    case 7:
                    case 10:
                        this.playableActors.add(actor);
                        break;
                }
                Logger.log("actorJsonValue " + actorName + " added for node " + this.name);
            }
        }
        // Starting at the lowest int lets any track win. Because the test is <=, the later actor
        // wins a tie and sets endFrame. With no actors, duration keeps this minimum.
        this.duration = Integer.MIN_VALUE;
        for (int j = 0; j < this.actors.size(); ++j) {
            if (this.duration <= this.actors.get(j).states.get(this.getId()).lastFrame) {
                this.duration = this.actors.get(j).states.get(this.getId()).lastFrame;
                this.endFrame = this.actors.get(j).states.get(this.getId()).getId();
            }
        }
        // Activation waits until the actors are loaded because activate iterates them.
        if (this.activateOnStart) {
            this.activate();
        }
        Logger.log("Cinematic duration " + this.duration);
    }


    @Override
    public boolean applyAction(final GameAction gameAction) {
        try {
            if (gameAction.params != null) {
                // "activate" set to "true" starts the cinematic, then reverses it if the requested
                // direction (default 1) differs from the current one; any other value stops it.
                // Either way the action is consumed by returning true.
                if (gameAction.params.has("activate")) {
                    if (gameAction.params.getString("activate").equals("true")) {
                        this.activate();
                        if (gameAction.params.optInt("direction", 1) != this.direction) {
                            this.reverse();
                        }
                    } else {
                        this.deactivate();
                    }
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any parsing error is printed, and the action then falls through to GameObject's own
            // handling.
            ex.printStackTrace();
        }
        return super.applyAction(gameAction);
    }


    @Override
    public void drawOverlay(final PolygonSpriteBatch polygonSpriteBatch, final Position position) {
        // The name is drawn one font height off the top edge, and every coordinate is passed
        // relative to the given position.
        Sprite.drawText(polygonSpriteBatch, this.name, this.left, this.top + Sprite.getFontHeight(), position);
        // Not highlighted: each edge gets its own color; highlighted: all four edges are green.
        if (!this.highlighted) {
            Sprite.drawLine(polygonSpriteBatch, this.left - position.x, this.top - position.y, this.left - position.x, this.bottom - position.y, 3, 255, 255, 0, 255);
            Sprite.drawLine(polygonSpriteBatch, this.right - position.x, this.top - position.y, this.right - position.x, this.bottom - position.y, 3, 255, 150, 0, 255);
            Sprite.drawLine(polygonSpriteBatch, this.right - position.x, this.top - position.y, this.left - position.x, this.top - position.y, 3, 64, 224, 208, 255);
            Sprite.drawLine(polygonSpriteBatch, this.right - position.x, this.bottom - position.y, this.left - position.x, this.bottom - position.y, 3, 0, 0, 255, 255);
        } else {
            Sprite.drawLine(polygonSpriteBatch, this.left - position.x, this.top - position.y, this.left - position.x, this.bottom - position.y, 3, 0, 255, 0, 255);
            Sprite.drawLine(polygonSpriteBatch, this.right - position.x, this.top - position.y, this.right - position.x, this.bottom - position.y, 3, 0, 255, 0, 255);
            Sprite.drawLine(polygonSpriteBatch, this.right - position.x, this.top - position.y, this.left - position.x, this.top - position.y, 3, 0, 255, 0, 255);
            Sprite.drawLine(polygonSpriteBatch, this.right - position.x, this.bottom - position.y, this.left - position.x, this.bottom - position.y, 3, 0, 255, 0, 255);
        }
    }


    public void activate() {
        // A second activation only logs. It does not re-register the cinematic, restart the actors
        // or refill pendingActors.
        if (this.activated) {
            Logger.log("Cinematic " + this.name + " is Already Active");
        } else {
            // Registers with the manager, which ignores duplicates, then restarts each actor
            // through handleEvent and arms pendingActors with the actor count.
            this.scene.cinematicManager.activate(this);
            for (int i = 0; i < this.actors.size(); ++i) {
                this.actors.get(i).useStateMachine = true;
                this.actors.get(i).handleEvent(this);
            }
            this.pendingActors = this.actors.size();
            this.activated = true;
        }
    }


    @Override
    public void reset() {
        // Restores the counters only; the manager and actors are not notified, so deactivate pairs
        // this with those calls.
        this.remainingLoops = this.loopCount;
        this.pendingActors = this.actors.size();
        this.activated = false;
    }


    public void deactivate() {
        this.reset();
        this.scene.cinematicManager.deactivate(this);
        for (int i = 0; i < this.actors.size(); ++i) {
            this.actors.get(i).useStateMachine = false;
            this.actors.get(i).beforeEvent(this);
        }
    }


    public void resume() {
        // Repeats activate's actor restart but leaves activated and the manager untouched;
        // onTrackFinished uses it between loops.
        for (int i = 0; i < this.actors.size(); ++i) {
            this.actors.get(i).useStateMachine = true;
            this.actors.get(i).handleEvent(this);
        }
        this.pendingActors = this.actors.size();
    }


    public void reverse() {
        this.direction = -this.direction; // Changes from 1 to -1 and vice versa
        // Applies to every actor, not only the playable ones.
        for (int i = 0; i < this.actors.size(); ++i) {
            this.actors.get(i).exitState(this);
        }
    }
}
