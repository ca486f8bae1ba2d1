/*
 * Turns on while the total mass of non-static physics bodies resting in its area reaches a
 * threshold. Each onStart clears totalWeight and queries the physics world over weightArea with
 * this object as the callback. reportFixture adds mass for each reported fixture, and the total is
 * then compared with the threshold. setActivated is called only when the result differs from
 * switchedOn. The images are static and shared by all instances, as in the other switches.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

public class WeightSwitch extends BaseSwitch implements QueryCallback {


    private static Sprite baseOffImage, baseOnImage, baseOnGreenImage, topOffImage, topOnGreenImage;
    float totalWeight = 0, threshold;
    Rectangle weightArea;
    private Sprite[] baseImages;
    private Sprite topImage;
    private Position topImagePosition;

    public WeightSwitch(String name, float[] origin, float[] offsets, Dictionary<String, String> props, GameContext context) {
        super(name, origin, offsets, props, context);

        // Reloads all five images if any one of them has been cleared.
        if (baseOffImage == null || baseOnImage == null || baseOnGreenImage == null || topOffImage == null || topOnGreenImage == null) {
            baseOffImage = new Sprite("customProps/switch/weightSwitch/baseOFF.png", context.loader);
            baseOnImage = new Sprite("customProps/switch/weightSwitch/baseON.png", context.loader);
            baseOnGreenImage = new Sprite("customProps/switch/weightSwitch/baseON_green.png", context.loader);
            topOffImage = new Sprite("customProps/switch/weightSwitch/top.png", context.loader);
            topOnGreenImage = new Sprite("customProps/switch/weightSwitch/top_green.png", context.loader);
        }
        // In both arrays, index 0 is the off image and index 1 is the on image, matching how draw
        // picks by switchedOn. Variant 1 uses the green base and the green top.
        if (variant == 1) {
            baseImages = new Sprite[]{baseOffImage, baseOnGreenImage};
            topImage = topOnGreenImage;
        } else {
            baseImages = new Sprite[]{baseOffImage, baseOnImage};
            topImage = topOffImage;
        }

        // The threshold defaults to 1 when the property is absent. A non-numeric value makes
        // parseFloat throw.
        threshold = Float.parseFloat(props.getOrDefault("threshold", "1"));
        // The offsets hold minX, minY, maxX and maxY relative to the origin. For example, origin
        // (100, 200) with offsets (-20, -5, 20, 5) gives x from 80 to 120 and y from 195 to 205.
        minX = offsets[0] + origin[0];
        minY = offsets[1] + origin[1];
        maxX = offsets[2] + origin[0];
        maxY = offsets[3] + origin[1];

        // The top image is centred horizontally on the origin and placed 5 units below maxY.
        topImagePosition = new Position((origin[0] - topImage.getWidth() / 2), (maxY - 5));
        // The weighed area is anchored at the origin rather than at minX and minY, and it takes
        // the switch's width and height.
        weightArea = new Rectangle(origin[0], origin[1], maxX - minX, maxY - minY);
    }

    public static void releaseImages() {
        topOnGreenImage = null;
        topOffImage = null;
        baseOnGreenImage = null;
        baseOnImage = null;
        baseOffImage = null;
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
        // When on, the top image is shifted 5 units in y. The base is always drawn 10 units below
        // the top image's position.
        if (switchedOn) {
            Sprite.draw(polygonSpriteBatch, topImage, topImagePosition.x - position.x, (topImagePosition.y - position.y) + 5);
            Sprite.draw(polygonSpriteBatch, baseImages[1], topImagePosition.x - position.x, (topImagePosition.y - position.y) - 10);
        } else {
            Sprite.draw(polygonSpriteBatch, topImage, topImagePosition.x - position.x, topImagePosition.y - position.y);
            Sprite.draw(polygonSpriteBatch, baseImages[0], topImagePosition.x - position.x, (topImagePosition.y - position.y) - 10);
        }
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        // Static bodies never add weight. A fixture that maps to an entity adds that entity's mass
        // only if the entity intersects weightArea, and onPause is called on the entity first. Any
        // other fixture adds its body's mass. Returning true keeps the query going over all
        // fixtures.
        if (fixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
            PhysicsEntity entity = level.levelManager.player.stateForFixture(fixture);
            if (entity != null) {
                entity.onPause();
                if (entity.intersects(weightArea)) {
                    totalWeight += entity.getMass();
                }
            } else
                totalWeight += fixture.getBody().getMass();
        }
        return true;
    }

    @Override
    public void onStart() {
        // Resets the total so weight does not carry over from the previous evaluation.
        totalWeight = 0;
        // the physics world works in units of 0.01 pixels
        level.physicsWorld.QueryAABB(this, weightArea.left * 0.01f, weightArea.top * 0.01f, weightArea.right * 0.01f, 0.01f * weightArea.bottom);

        // The threshold is inclusive. With the default of 1, a total of exactly 1.0 turns the
        // switch on.
        if (totalWeight >= threshold) {
            if (!switchedOn) {
                setActivated(true);
            }
        } else if (switchedOn) {
            setActivated(false);
        }

        // The parent's onStart runs after the new state has been applied.
        super.onStart();
    }
}
