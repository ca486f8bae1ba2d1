/*
 * Holds one credits drawable and dispatches render on the runtime type of its content. A Sprite
 * draws through Sprite.draw using this item's position, origin, rotation and scale. TextLabel and
 * SpriteButton content draw themselves with their own placement.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;

/**
 * One drawable credits element wrapping a Sprite, TextLabel or SpriteButton; any other content type
 * draws nothing.
 */
public class RenderItem {

    /**
     * Only the Sprite constructors set position; render reads position.x for Sprite content, so a
     * Sprite needs one of those constructors.
     */
    Position position;
    int      srcX;
    int      srcY;
    int      srcWidth;
    int      srcHeight;
    int      tintR;
    int      tintG;
    int      tintB;
    int      tintA;
    float    originX;
    float    originY;
    float    rotation;
    float    scaleX;
    float    scaleY;
    public Object content;

    public RenderItem(Sprite sprite, float x, float y) {
        // Defaults are -1 for all four source fields, opaque white tint, origin 0, no rotation and
        // scale 1.
        this(sprite, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    public RenderItem(Sprite sprite, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, int tintR, int tintG, int tintB, int tintA, float originX, float originY, float rotation, float scaleX, float scaleY) {
        // Stores the content through the single-argument constructor first, then fills in the
        // placement fields.
        this(sprite);
        this.position = new Position(x, y);
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.tintR = tintR;
        this.tintG = tintG;
        this.tintB = tintB;
        this.tintA = tintA;
        this.originX = originX;
        this.originY = originY;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Leaves position null and both scales 0, which suits TextLabel and SpriteButton content since
     * neither reads these fields.
     */
    public RenderItem(Object content) {
        this.content = content;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (this.content instanceof Sprite) {
            // Position is truncated to whole pixels; scaleX and scaleY come from the fields, which
            // CreditsMenu.buildEntries changes for line sprites.
            Sprite.draw(polygonSpriteBatch, (Sprite) this.content, (int) this.position.x, (int) this.position.y, -1, -1, -1, -1, 255, 255, 255, 255, this.originX, this.originY, this.rotation, this.scaleX, this.scaleY);
        } else if (this.content instanceof TextLabel) {
            ((TextLabel) this.content).draw(polygonSpriteBatch);
        } else if (this.content instanceof SpriteButton) {
            ((SpriteButton) this.content).render(polygonSpriteBatch);
        }
    }
}
