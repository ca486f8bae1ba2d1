/*
 * Shows a sprite that can be tapped, positioned by a centre point. The bounds' x and y serve as
 * the centre, and the drawing position is that centre minus half the current sprite's size, so a
 * sprite swap stays centred. Drawing scales the sprite about its centre and is skipped while the
 * button is hidden.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

public class SpriteButton {
    public int index;
    public boolean visible;
    private Sprite[] frames;
    private Sprite sprite;
    private Rectangle bounds;
    private float halfWidth, halfHeight;
    private Position position;
    private float scale;

    public SpriteButton(int frameIndex, int x, int y, int width, int height, Sprite... sprites) {
        index = frameIndex;

        // The frames array is kept only when more than one sprite is given. setFrame indexes into
        // it.
        if (sprites.length > 1)
            frames = sprites;
        bounds = new Rectangle(x, y, width, height);
        // Must exist before setSprite, which writes into it. It is then rebuilt from the now-known
        // half sizes.
        position = new Position();//Do not rmeove this.

        scale = 1;
        setSprite(sprites[0]);
        position = new Position(x - halfWidth, y - halfHeight);
        setScale(1);
        visible = true;
    }

    public SpriteButton(int frameIndex, int x, int y, Sprite... sprites) {
        this(frameIndex, x, y, sprites[0].getWidth(), sprites[0].getHeight(), sprites);
    }

    public SpriteButton setPressedFrame() {
        sprite.setWrap(2, 2);
        return this;
    }

    public SpriteButton setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public SpriteButton setSprite(Sprite _sprite) {
        sprite = _sprite;
        halfWidth = sprite.getWidth() * 0.5f;
        halfHeight = sprite.getHeight() * 0.5f;
        // Recomputes the top-left corner so the new sprite is centred on the same point.
        position.set((getCenterX() - halfWidth), (getCenterY() - halfHeight));
        return this;
    }

    public void setFrame(int frameNumber) {
        setSprite(frames[frameNumber]);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (visible) renderTinted(polygonSpriteBatch, 255, 255, 255, 255);
    }

    public void renderTinted(PolygonSpriteBatch polygonSpriteBatch, int red, int green, int blue, int alpha) {
        if (visible)
            Sprite.draw(polygonSpriteBatch, sprite, (int) position.x, (int) position.y, -1, -1, -1, -1, red, green, blue, alpha, halfWidth, halfHeight, 0.0f, scale, scale);
    }

    public boolean containsPoint(float x, float y) {
        // A hidden button never reports a hit.
        return visible && bounds.contains(x, y);
    }

    public Sprite getSprite() {
        return sprite;
    }

    /**
     * Returns the bounds' getX value, which this class treats as the centre. getX below returns
     * the left edge instead.
     */
    public float getCenterX() {
        return bounds.getX();
    }

    public float getCenterY() {
        return bounds.getY();
    }

    public float getX() {
        return bounds.left;
    }

    public float getY() {
        return bounds.top;
    }
}
