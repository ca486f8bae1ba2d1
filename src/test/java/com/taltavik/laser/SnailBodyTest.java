package com.taltavik.laser;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;

import org.junit.Test;

/**
 * The snail's chain: neighbouring segments turn at most 60 degrees against each other.
 */
public class SnailBodyTest {
    @Test
    public void aSpunHeadOrTailBendsNoMoreThanSixtyDegrees() {
        Box2D.init();
        ActorUtil.init();
        GameContext area = new GameContext("levels/test", "level.txt", 1);
        area.physicsWorld = new World(new Vector2(0.0f, 0.0f), true);
        SnailBody snail = new SnailBody(area, null, 100, 100);
        snail.layoutBodies();
        snail.head.body.setAngularVelocity(10);
        snail.tail.body.setAngularVelocity(-10);
        float most = 0;
        for (int i = 0; i < 60; i++) {
            area.physicsWorld.step(1 / 60f, 8, 3);
            most = Math.max(most, Math.max(Math.abs(snail.neckJoint.getJointAngle()), Math.abs(snail.tailJoint.getJointAngle())));
        }
        // 60 degrees and the few that Box2D's solver lets a limit overshoot for a frame
        assertTrue("bent by " + Math.toDegrees(most), Math.toDegrees(most) < 70);
    }
}
