/*
 * Holds an integer state for a subclass and forwards update and draw to its hooks unless paused is
 * set. setState stores the new state before calling onStateChanged, so the hook can read state.
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Transition {
    protected int state;
    protected boolean paused;

    public Transition() {

    }
    public void update() {
        if (!paused) {
            onUpdate();
        }
    }

    public void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }
    public void draw(PolygonSpriteBatch g) {
        if (!paused) {
            onDraw(g);
        }
    }

    protected abstract void onUpdate();
    protected abstract void onStateChanged(int newState);
    protected abstract void onDraw(PolygonSpriteBatch g);

    public int getState() {
        return state;
    }
}
