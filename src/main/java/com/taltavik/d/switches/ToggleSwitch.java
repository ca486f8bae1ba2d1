/*
 * Draws a switch as one sprite and flips it between on and off each time something collides with
 * it. The three images are static, so all instances share them: the first construction loads them,
 * and after releaseImages clears them the next construction loads them again. The bounds are
 * centred on the origin and sized by the off image, so the on images are expected to have the same
 * size.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;

public class ToggleSwitch extends BaseSwitch {
    static Sprite offStateImage;
    static Sprite onOrangeImage;
    static Sprite onGreenImage;

    protected Sprite onImage;

    public ToggleSwitch(String name, float[] origin, float[] offsets, Dictionary<String, String> props, GameContext context) {
        super(name, origin, offsets, props, context);

        // Only offStateImage is checked because all three images are always set together, here and
        // in releaseImages.
        if (offStateImage == null) {
            offStateImage = new Sprite("customProps/switch/interactableSwitch/offState.png", context.loader);
            onOrangeImage = new Sprite("customProps/switch/interactableSwitch/onState_orange.png", context.loader);
            onGreenImage = new Sprite("customProps/switch/interactableSwitch/onState_green.png", context.loader);
        }
        minX = origin[0] - offStateImage.getWidth() / 2;
        maxX = origin[0] + offStateImage.getWidth() / 2;
        minY = origin[1] - offStateImage.getHeight() / 2;
        maxY = origin[1] + offStateImage.getHeight() / 2;
        // A variant of 1 selects the green on image, and any other variant selects the orange one.
        onImage = variant == 1 ? onGreenImage : onOrangeImage;
    }

    public static void releaseImages() {
        offStateImage = null;
        onOrangeImage = null;
        onGreenImage = null;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
        Sprite.draw(polygonSpriteBatch, switchedOn ? onImage : offStateImage, minX - position.x, minY - position.y);
    }

    @Override
    public boolean overlaps(GameObject gameObject) {
        // When variant is 1, no overlap is reported once onCount is nonzero. Otherwise this is a
        // strict box test, so boxes that only touch at an edge do not count.
        return (variant != 1 || onCount == 0) && minX < gameObject.maxX && maxX > gameObject.minX && minY < gameObject.maxY && maxY > gameObject.minY;
    }

    @Override
    public boolean onCollide(GameObject gameObject) {
        // Passes the opposite of the current state, so each collision toggles the switch. It
        // always returns true.
        super.setActivated(!switchedOn);
        return true;
    }
}
