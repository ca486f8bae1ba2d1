/*
 * Holds one camera node's settings, parsed from a string attribute map, with -999 (or 0 for the
 * two lock flags) marking a value as unset. mergeFrom relies on those markers to lay a node's
 * settings over the current ones, copying only the values that are set. scale and scaleMax are
 * stored as reciprocals of the configured numbers, and drawDebug turns them back for display. The
 * copy constructor duplicates the core fields and falls back to fixed defaults around the player
 * when copying hits a NullPointerException.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.Position;
import com.taltavik.log.Logger;

public class CamSettings {
    /**
     * -999 means unset; otherwise an integer read from the killPlayerWhenOutOfScreen attribute.
     */
    public int killWhenOutOfScreen = -999;
    /**
     * Stored as a reciprocal, so an attribute of 2 is kept as 0.5; -999 means unset.
     */
    public float scaleMax;
    /**
     * Three states: 1 when the attribute is exactly "true", -1 for any other present value, 0 when
     * absent, which mergeFrom treats as inherit.
     */
    public byte lockScrollX;
    public byte lockScrollY;
    /**
     * Index into CamNode.SCROLL_MODES, or -999 when the attribute is missing or matches no mode.
     */
    public int scrollFunction;
    public float lerp;
    public float offsetX;
    public float offsetY;
    /**
     * Also stored as a reciprocal; CameraManager.assignCamNodes writes 1280 / area width here
     * directly.
     */
    public float scale;
    /**
     * Null after attribute parsing; mergeFrom skips a null value.
     */
    public Position camPosition;
    /**
     * Delay in seconds times 60; only read when a scroll lock is on.
     */
    public int lockDelayFrames;
    public int maxActivation;
    public CamNode owner;
    /**
     * These three flags are true whenever the key is present, whatever its value, so
     * isBonusArea=false still yields true.
     */
    public boolean isBonusArea;
    public boolean isBossArea;
    public boolean keepAlive;

    /**
     * Number parsing throws NumberFormatException on malformed values, which propagates out of the
     * constructor.
     */
    public CamSettings(Dictionary<String, String> cPoints, Dictionary<String, String> attributes) {
        if (attributes.containsKey("scaleMax")) {
            scaleMax = Float.parseFloat(attributes.get("scaleMax"));
            // For example "2" becomes 0.5; "0" gives Infinity under float division.
            scaleMax = 1 / scaleMax;
        } else {
            scaleMax = -999.0f;
        }
        if (attributes.containsKey("lockScrollX")) {
            // The comparison is case-sensitive, so "TRUE" yields -1.
            lockScrollX = attributes.get("lockScrollX").equals("true") ? (byte) 1 : -1;
        } else {
            lockScrollX = 0;
        }

        if (attributes.containsKey("lockScrollY")) {
            lockScrollY = attributes.get("lockScrollY").equals("true") ? (byte) 1 : -1;
        } else {
            lockScrollY = 0;
        }
        String function = attributes.get("scrollFunction");
        scrollFunction = -999;
        if (function != null) {
            for (int i = 0; i < CamNode.SCROLL_MODES.length; i++) {
                // Matching ignores case and stops at the first hit.
                if (function.equalsIgnoreCase(CamNode.SCROLL_MODES[i])) {
                    scrollFunction = i;
                    break;
                }
            }
        }
        if (attributes.containsKey("lerp")) {
            this.lerp = Float.parseFloat(attributes.get("lerp"));
        } else {
            this.lerp = -999.0f;
        }
        // A missing offset parses the string "-999" into the same unset marker the other floats
        // use.
        this.offsetX = Float.parseFloat(attributes.getOrDefault("offsetX", "-999"));
        this.offsetY = Float.parseFloat(attributes.getOrDefault("offsetY", "-999"));

        if (attributes.containsKey("scale")) {
            this.scale = 1 / Float.parseFloat(attributes.get("scale"));
        } else {
            this.scale = -999.0f;
        }

        if (attributes.containsKey("maxActivation")) {
            // Parsed as a float and truncated, so "2.7" becomes 2.
            this.maxActivation = (int) Float.parseFloat(attributes.get("maxActivation"));
        } else {
            this.maxActivation = -999;
        }

        if (this.lockScrollX == 1 || this.lockScrollY == 1) {
            if (attributes.containsKey("lockDelay")) {
                // For example lockDelay=0.5 gives 0.5 × 60 = 30.
                this.lockDelayFrames = (int) (Float.parseFloat(attributes.get("lockDelay")) * 60);
            } else {
                this.lockDelayFrames = 0;
            }
        } else {
            this.lockDelayFrames = 0;
        }
        if (attributes.containsKey("killPlayerWhenOutOfScreen")) {
            // parseInt rejects decimals, so "1.0" throws.
            killWhenOutOfScreen = Integer.parseInt(attributes.get("killPlayerWhenOutOfScreen"));
        } else {
            killWhenOutOfScreen = -999;
        }

        this.isBonusArea = attributes.containsKey("isBonusArea");
        this.isBossArea = attributes.containsKey("isBossArea");
        this.keepAlive = attributes.containsKey("keepAlive");

    }

    /**
     * Fields not listed here (maxActivation, lockDelayFrames, owner, the three flags) keep Java
     * defaults, so maxActivation is 0 rather than -999.
     */
    public CamSettings(CamSettings camSettings) {
        try {
            this.camPosition = new Position(camSettings.camPosition);
            this.scale = camSettings.scale;
            this.scaleMax = camSettings.scaleMax;
            this.lockScrollX = camSettings.lockScrollX;
            this.lockScrollY = camSettings.lockScrollY;
            this.scrollFunction = camSettings.scrollFunction;
            this.lerp = camSettings.lerp;
            this.offsetX = camSettings.offsetX;
            this.offsetY = camSettings.offsetY;
            this.killWhenOutOfScreen = camSettings.killWhenOutOfScreen;
        } catch (NullPointerException e) {
            // Reached when camSettings is null or copying its position throws; the catch
            // overwrites every field the try may have set partway. Requires
            // MainScreen.world.player to exist.
            Logger.log("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
            this.camPosition = new Position(MainScreen.world.player.position);
            this.scale = 1;
            this.scaleMax = 1;
            this.lockScrollX = -1;
            this.lockScrollY = -1;
            // An index into CamNode.SCROLL_MODES.
            this.scrollFunction = 1;
            this.lerp = .1f;
            this.offsetX = .5f;
            this.offsetY = .7f;
            this.killWhenOutOfScreen = -999;
        }
    }

    public void drawDebug(PolygonSpriteBatch g, Position nodePivot, Position offsetPivot) {
        // Defaults to opaque red.
        drawDebug(g, nodePivot, offsetPivot, 255, 0, 0, 255);
    }

    public void drawDebug(PolygonSpriteBatch g, Position nodePivot, Position offsetPivot, int r, int green, int b, int a) {
        // Lines are 12.5 units apart, and depth advances only for drawn fields, so unset values
        // leave no gaps.
        float yDiff = 25 * .5f;
        StringBuilder s = new StringBuilder();
        int depth = 0;
        if (this.camPosition != null) {
            s.append("camPosition: ").append(camPosition);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.scale != -999.0f) {
            // Shows the reciprocal again, so a stored 0.5 displays as 2.0.
            s.append("camScale: ").append(1 / this.scale);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.scaleMax != -999.0f) {
            s.append("scaleMax: ").append(1 / this.scaleMax);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.lockScrollX != 0) {
            s.append("lockX: ").append((this.lockScrollX == 1) ? "TRUE" : "FALSE");
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.lockScrollY != 0) {
            s.append("lockY: ").append((this.lockScrollY == 1) ? "TRUE" : "FALSE");
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.scrollFunction != -999) {
            s.append("scrollFunction: ").append(CamNode.SCROLL_MODES[this.scrollFunction]);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.lerp != -999.0f) {
            s.append("lerp: ").append(this.lerp);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.offsetX != -999.0f) {
            s.append("camOffsetX: ").append(this.offsetX);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.offsetY != -999.0f) {
            s.append("camOffsetY: ").append(this.offsetY);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.maxActivation != -999) {
            s.append("maxActivation: ").append(this.maxActivation);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + (depth++ * yDiff), r, green, b, a, 0.5f);
            s.setLength(0);
        }
        if (this.killWhenOutOfScreen != -999) {
            s.append("killPlayerWhenOutOfScreen: ").append(this.killWhenOutOfScreen);
            Sprite.drawText(g, s.toString(), offsetPivot.x - nodePivot.x, offsetPivot.y - nodePivot.y + depth++ * yDiff, r, green, b, a, 0.5f);
            s.setLength(0);
        }
    }

    /**
     * Lays the given settings over these: marker values are skipped, but the fields from
     * lockDelayFrames on are copied unconditionally, markers included.
     */
    public void mergeFrom(CamSettings settings) {
        if (settings.camPosition != null) {
            // Copies into the existing Position object, so this.camPosition must be non-null
            // whenever the source has a position.
            this.camPosition.x=settings.camPosition.x;
            this.camPosition.y=settings.camPosition.y;
            this.camPosition.z=settings.camPosition.z;
        }
        if (settings.scale != -999.0f) {
            this.scale = settings.scale;
        }
        // An unset incoming scaleMax is reset to the scale just merged rather than kept; for
        // example, incoming scale 0.5 without scaleMax leaves both at 0.5.
        if (settings.scaleMax == -999.0f) {
            this.scaleMax = this.scale;
        } else {
            this.scaleMax = settings.scaleMax;
        }
        if (settings.lockScrollX != 0) {
            this.lockScrollX = settings.lockScrollX;
        }
        if (settings.lockScrollY != 0) {
            this.lockScrollY = settings.lockScrollY;
        }
        if (settings.scrollFunction != -999) {
            this.scrollFunction = settings.scrollFunction;
        }
        if (settings.lerp != -999.0f) {
            this.lerp = settings.lerp;
        }
        if (settings.offsetX != -999.0f) {
            this.offsetX = settings.offsetX;
        }
        if (settings.offsetY != -999.0f) {
            this.offsetY = settings.offsetY;
        }
        this.lockDelayFrames = settings.lockDelayFrames;
        this.maxActivation = settings.maxActivation;
        this.killWhenOutOfScreen = settings.killWhenOutOfScreen;
        this.isBonusArea = settings.isBonusArea;
        this.isBossArea = settings.isBossArea;
        owner = settings.owner;
    }

    @Override
    public String toString() {
        // Prints stored values as they are: reciprocal scales, the lock bytes and the mode index.
        return "camPosition:" + camPosition +
                "\n" + "camScale:" + scale +
                "\n" + "scaleMax:" + scaleMax +
                "\n" + "lockX:" + lockScrollX +
                "\n" + "lockY:" + lockScrollY +
                "\n" + "scrollFunction:" + scrollFunction +
                "\n" + "lerp:" + lerp +
                "\n" + "camOffsetX:" + offsetX +
                "\n" + "camOffsetY:" + offsetY;
    }
}
