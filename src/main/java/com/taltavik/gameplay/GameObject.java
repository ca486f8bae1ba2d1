/*
 * Base for placed game objects. It carries the transform, axis-aligned bounds, properties and a
 * table of cinematic tracks, with empty hooks for subclasses to override. Each tick takes one of
 * two paths: the state-machine path (earlyUpdate, the current track's update, lateUpdate), or
 * following the parent link and then the subclass update. handleEvent picks and rewinds the track
 * registered under a cinematic's id, and exitState reverses it. saveState snapshots the transform
 * that reset later restores.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.engine.Actor;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.d.switches.GameAction;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.CinematicTrack;
import com.taltavik.cinematic.Keyframe;
import com.taltavik.timeline.tween.Timeline;
import com.taltavik.log.Logger;

public abstract class GameObject implements Actor {
    private static int idCounter = 0;
    public boolean active;
    protected CinematicTrack currentState;
    public boolean useStateMachine;
    public Dictionary<String, String> properties;
    public boolean isDead;
    public boolean isPaused;
    public ObjectLink parentLink;
    public float maxX;
    public float maxY;
    public float minX;
    public float minY;
    public int typeId;
    public String name;
    public Position position;
    public Position offset;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float opacity = 1.0f;
    public float rotation = 0.0f;
    /**
     * Taken from a static post-increment, so the first object gets 0 and each later one the next
     * integer.
     */
    public final int id = idCounter++;
    public Dictionary<Integer, CinematicTrack> states = new Dictionary<>();
    public Position scale3 = new Position(1.0f, 1.0f, 1.0f);
    public Position velocity = new Position();
    public Color tint = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    protected float savedRotation;
    protected float savedScaleX;
    protected float savedScaleY;
    protected float savedX;
    protected float savedY;

    public abstract void update();

    @Override
    public void onAnimationEvent(int i) {
    }

    @Override
    public void onMessage(int i, float f, String str) {
    }

    /**
     * The track is told its owner before storing. A second track under the same key replaces the
     * first.
     */
    public void addState(int i, CinematicTrack cinematicTrack) {
        cinematicTrack.setOwner(this);
        this.states.put(Integer.valueOf(i), cinematicTrack);
    }

    public void drawDebug(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public abstract void draw(PolygonSpriteBatch polygonSpriteBatch, Position position);

    public void onPostSolve(Contact contact, ContactImpulse contactImpulse, Fixture fixture, Fixture fixture2) {
    }

    public void onBeginContact(Contact contact, Fixture fixture, Fixture fixture2) {
    }

    public void onKeyframe(Timeline timeline, Keyframe keyframe, Keyframe keyframe2) {
    }

    /**
     * A track must already be registered through addState under cinematic.getId(). That track
     * becomes the one updateState and exitState work on.
     */
    public void handleEvent(Cinematic cinematic) {
        CinematicTrack track = this.states.get(Integer.valueOf(cinematic.getId()));
        this.currentState = track;
        track.rewind();
        afterEvent(cinematic);
    }

    public void attach(GameContext gameContext) {
    }

    public void onCommand(String str, String[] strArr) {
    }

    /**
     * The inequalities are strict, so boxes that only share an edge do not overlap. For example,
     * maxX 10 against left 10 gives false. The rectangle's top is the smaller y.
     */
    public boolean intersects(Rectangle rectangle) {
        return this.minX < rectangle.right && this.maxX > rectangle.left && this.minY < rectangle.bottom && this.maxY > rectangle.top;
    }

    public boolean applyAction(GameAction gameAction) {
        return true;
    }

    public void onStart() {
    }

    /**
     * Sets the absolute position; the arguments are not added to the current one.
     */
    public void translate(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch, Position position) {
    }

    public void onEndContact(Contact contact, Fixture fixture, Fixture fixture2) {
    }

    public void afterEvent(Cinematic cinematic) {
    }

    public void detach(GameContext gameContext) {
    }

    public void rotate(float rotation) {
        this.rotation = rotation;
    }

    public void beforeEvent(Cinematic cinematic) {
    }

    public PolygonMesh[] getMeshes() {
        return null;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Needs currentState, set by handleEvent.
     */
    public final void exitState(Cinematic cinematic) {
        this.currentState.reverse();
    }

    /**
     * Subclass constructors call this last, so reset returns to the loaded transform plus any
     * constructor adjustments.
     */
    public void saveState() {
        this.savedX = this.position.x;
        this.savedY = this.position.y;
        this.savedRotation = this.rotation;
        this.savedScaleX = this.scaleX;
        this.savedScaleY = this.scaleY;
    }

    public void onPause() {
    }

    public int getId() {
        return this.id;
    }

    /**
     * The two paths are exclusive: with the state machine on, neither followParent nor update
     * runs.
     */
    public final void tick() {
        if (this.useStateMachine) {
            earlyUpdate();
            updateState();
            lateUpdate();
            return;
        }
        followParent();
        update();
    }

    /**
     * Returns true whenever a parent exists, even when neither offset is set and nothing changes.
     */
    protected boolean followParent() {
        if (this.parentLink == null || this.parentLink.parent == null) {
            return false;
        }
        // With a rotation offset, rotation becomes the parent's plus offset z. The position offset
        // is then rotated through GeometryUtils from its negation at the new rotation and added to
        // the parent position plus offset. Without a rotation offset, only the position follows
        // and rotation is left alone.
        if (this.parentLink.rotationOffset != null) {
            rotate(this.parentLink.parent.rotation + this.parentLink.rotationOffset.z);
            if (this.parentLink.positionOffset != null) {
                ObjectLink link = this.parentLink;
                float offsetX = GeometryUtils.offsetPoint(-link.positionOffset.x, -link.positionOffset.y, 0.0f, 0.0f, this.rotation);
                float offsetY = GeometryUtils.offsetPointRotated(-link.positionOffset.x, -link.positionOffset.y, 0.0f, 0.0f, this.rotation);
                translate(offsetX + (link.parent.position.x + link.positionOffset.x), offsetY + (link.parent.position.y + link.positionOffset.y));
            }
        } else {
            ObjectLink link = this.parentLink;
            if (link.positionOffset != null) {
                translate(link.parent.position.x + link.positionOffset.x, link.parent.position.y + link.positionOffset.y);
            }
        }
        return true;
    }

    public void reset() {
        Logger.log("Resetting " + this.name);
        if (this.position != null) {
            this.position.x = this.savedX;
            this.position.y = this.savedY;
        }
        this.rotation = this.savedRotation;
        this.scaleX = this.savedScaleX;
        this.scaleY = this.savedScaleY;
        // The track's direction is set forward but it is not rewound. A null track, when no event
        // has run, is skipped.
        CinematicTrack cinematicTrack = this.currentState;
        if (cinematicTrack != null) {
            cinematicTrack.direction = 1;
        }
    }

    protected void lateUpdate() {
    }

    protected void earlyUpdate() {
    }

    /**
     * Requires currentState. tick's state-machine path calls this every frame.
     */
    public final void updateState() {
        this.currentState.update();
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + this.name + "]";
    }
}
