/*
 * Represents one entry of the scrolling level list: a sprite with a centred number label. Its
 * bounds equal the scroller's touch-area corner plus the item's fixed offset plus the current
 * scroll. When HD assets are in use, the sprite is drawn at one third scale and the bounds shrink
 * to match.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;

public class LevelItem {
    /**
     * A single shared rectangle that LevelScroller.render repositions and resizes to cover the
     * locked levels.
     */
    public static final Rectangle emptyBounds = new Rectangle(0, 0, 0, 0);
    /**
     * Padding that LevelScroller adds to the size of emptyBounds, and half of which it adds below
     * the last item.
     */
    public static float spacing = 74f;
    public Vector2 offset;
    public TextLabel label;
    LevelScroller scroller;
    Sprite image;
    Rectangle bounds;

    public LevelItem(LevelScroller parent, Sprite sprite, float x, float y, String text) {
        scroller = parent;
        image = sprite;
        offset = new Vector2(x, y);
        if (LevelSelectScreen.useHdAssets) {
            // HD sprites are drawn at a third of their size, so a 300-unit-wide image gets a
            // 100-unit-wide box.
            bounds = new Rectangle(parent.touchArea.getX() + x, parent.touchArea.getY() + y, image.getWidth() / 3, image.getHeight() / 3);
        } else {
            bounds = new Rectangle(parent.touchArea.getX() + x, parent.touchArea.getY() + y, image.getWidth(), image.getHeight());
        }

        label = new TextLabel(MainScreen.instance.smallOffFont, (int) bounds.getWidth(), (int) bounds.getHeight(), text, 1.0f);
        label.setHorizontalAlign(1).setVerticalAlign(1);
    }

    void updatePosition(float x, float y) {
        // Called by the scroller every update with the current scroll, so the bounds follow the
        // list.
        bounds.setPosition(scroller.touchArea.getX() + offset.x + x, scroller.touchArea.getY() + offset.y + y);
    }

    void render(PolygonSpriteBatch polygonSpriteBatch, boolean isEnabled) {
        // The sprite is skipped unless the bounds overlap y between 0 and 720. The label is still
        // drawn either way.
        if (bounds.bottom > 0 && bounds.top < 720) {
            if (LevelSelectScreen.useHdAssets) {
                Sprite.draw(polygonSpriteBatch, image, bounds.left, bounds.top, 0.0f, 0.0f, 0.0f, 1.0f / 3, 1.0f / 3);
            } else {
                Sprite.draw(polygonSpriteBatch, image, bounds.left, bounds.top, 0.0f, 0.0f, 0.0f, 1, 1);
            }

            // Locked items get a faint tinted overlay with an alpha of 7.
            if (!isEnabled) bounds.draw(polygonSpriteBatch, Position.origin, 91, 243, 243, 7);
        }

        label.drawAt(polygonSpriteBatch, bounds.getX(), bounds.getY());
    }

    boolean containsPoint(int x, int y) {
        return bounds.contains(x, y);
    }
}
