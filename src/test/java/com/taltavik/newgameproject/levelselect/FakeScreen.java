/*
 * A BaseScreen for tests whose hooks append "name.call" entries, with any touch or pointer
 * arguments, to a list owned by the test. The animation, message and render hooks do nothing. Two
 * fakes can share one list, so a test sees the order in which a screen owner drives them, for
 * example "first.hide" before "second.show".
 */
package com.taltavik.newgameproject.levelselect;

import java.util.List;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A sub-screen that writes every call it gets, prefixed with its name, to a shared log.
 */
public class FakeScreen extends BaseScreen {
    private final String name;
    private final List<String> log;

    public FakeScreen(int screenId, String name, List<String> log) {
        super(screenId, null);
        this.name = name;
        this.log = log;
    }

    private void record(String call) {
        // An entry reads like "start.touchDown 0,640,360".
        log.add(name + "." + call);
    }

    @Override
    protected void onActivate() {
        record("activate");
    }

    /**
     * Not logged, so the log holds only lifecycle and input calls.
     */
    @Override
    public void onAnimationEvent(int animationId) {
    }

    @Override
    public void onMessage(int animationId, float time, String eventName) {
    }

    @Override
    public void onPointerMove(int x, int y) {
        record("pointerMove " + x + "," + y);
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        record("touchDown " + id + "," + x + "," + y);
    }

    @Override
    protected void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onShow() {
        record("show");
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        record("touchUp " + id + "," + x + "," + y);
    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch g) {
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
        record("touchDragged " + id + "," + x + "," + y);
    }

    @Override
    public void onHide() {
        record("hide");
    }

    @Override
    public void onPause() {
        record("pause");
    }

    @Override
    public void onResume() {
        record("resume");
    }
}
