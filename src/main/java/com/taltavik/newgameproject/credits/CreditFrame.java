package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One page or animation frame of the credits: a stack of RenderItems drawn in the order given,
 * so later items sit on top.
 */
public class CreditFrame {
    RenderItem[] items;

    public CreditFrame(RenderItem... items) {
        // The varargs array is kept as it is, so later changes by the caller show in draws.
        this.items = items;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        for (RenderItem item : items) {
            item.render(polygonSpriteBatch);
        }
    }
}
