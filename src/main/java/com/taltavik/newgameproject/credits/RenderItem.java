package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.levelselect.Button2;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;

/**
 * One drawable credits element wrapping a Sprite, TextLabel or Button2; any other content type
 * draws nothing.
 */
public class RenderItem {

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

    public RenderItem(Sprite sprite, float f, float f2) {
        // Source rect -1 and full white tint are the defaults; the unit scales keep the sprite at
        // natural size.
        this(sprite, f, f2, -1, -1, -1, -1, 255, 255, 255, 255, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * The source rectangle and tint are stored but render passes fixed -1 and 255 values instead,
     * so they do not affect drawing.
     */
    public RenderItem(Sprite sprite, float f, float f2, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, float f3, float f4, float f5, float f6, float f7) {
        this(sprite);
        this.position = new Position(f, f2);
        this.srcX = i;
        this.srcY = i2;
        this.srcWidth = i3;
        this.srcHeight = i4;
        this.tintR = i5;
        this.tintG = i6;
        this.tintB = i7;
        this.tintA = i8;
        this.originX = f3;
        this.originY = f4;
        this.rotation = f5;
        this.scaleX = f6;
        this.scaleY = f7;
    }

    /**
     * Only content is set here, so position stays null and a Sprite given this way fails in
     * render.
     */
    public RenderItem(Object obj) {
        this.content = obj;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (this.content instanceof Sprite) {
            // Position is truncated to whole pixels before drawing.
            Sprite.draw(polygonSpriteBatch, (Sprite) this.content, (int) this.position.x, (int) this.position.y, -1, -1, -1, -1, 255, 255, 255, 255, this.originX, this.originY, this.rotation, this.scaleX, this.scaleY);
        } else if (this.content instanceof TextLabel) {
            ((TextLabel) this.content).draw(polygonSpriteBatch);
        } else if (this.content instanceof Button2) {
            ((Button2) this.content).render(polygonSpriteBatch);
        }
    }
}
