/*
 * Creates and moves the snail's physics chain of six dynamic bodies, joined by five revolute
 * joints that all come from one reused joint definition. Snail drives the chain: moveForward,
 * moveBackward and stop set moveDir, and update passes it to every segment. translate, setFilter,
 * layoutBodies and zeroVelocities each act on all segments in head-to-tail order. onPause gathers
 * the combined bounds that Snail copies.
 */
package com.taltavik.laser;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PhysicsFactory;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;

/**
 * Physics chain of head, four torso segments and tail, linked by revolute joints whose limits are plus
 * or minus 60 degrees.
 * The limits are set but not enabled, so neighbouring segments turn freely.
 */
public class SnailBody extends GameObject {
    /**
     * In chain order, the segments are head, torsos[0] to torsos[3], then tail; Snail.updateFrame
     * relies on this order for bone rotations.
     */
    SnailSegment head;
    SnailSegment[] torsos;
    SnailSegment tail;
    /**
     * Extra fixtures made directly on the head and tail bodies, besides each segment's own
     * fixture; setFilter updates both kinds.
     */
    Fixture headFixture, tailFixture;
    GameContext world;
    /**
     * 1 means forward, -1 backward and 0 stopped; set by the move methods and read in update.
     */
    int moveDir;
    int lastMoveDir;
    Snail snail;
    /**
     * Only the first and last joints are kept; the three joints between torsos are not stored.
     */
    RevoluteJoint neckJoint;
    RevoluteJoint tailJoint;

    public SnailBody(GameContext world, Snail snail, float x, float y) {
        this.snail = snail;
        // Head and tail start 30 units on either side of x, while all four torso bodies start at x
        // itself until the joint constraints or layoutBodies separate them.
        float deltaX = 30;

        // Pixel coordinates are scaled by 0.01 to physics units.
        Vector2 headPos = new Vector2((x + deltaX) * 0.01f, y * 0.01f);
        Vector2 torsoPos = new Vector2(x * 0.01f, y * 0.01f);
        Vector2 tailPos = new Vector2((x - deltaX) * 0.01f, y * 0.01f);

        PolygonShape shape = new PolygonShape();
        // Half-extents of 0.08 by 0.04 make each segment 0.16 long, matching the joint anchors at
        // 0.08 and the 0.16 spacing in layoutBodies.
        shape.setAsBox(0.08f, 0.04f);

        Body headBody = PhysicsFactory.createBody(world, "snailHead", BodyDef.BodyType.DynamicBody
                , 0, 0, 0, true, false, false, new Vector2(0, 0), 0
                , headPos, true, true, "", null);

        // Only the head and tail bodies get user data here, with this chain as parent.
        UserData headUserData = new UserData("snailHead");
        headUserData.parent = this;
        headBody.setUserData(headUserData);
        head = new SnailSegment(this, headBody, shape, 1);

        torsos = new SnailSegment[4];
        for (int i = 0; i < torsos.length; i++) {
            Body tempBody = PhysicsFactory.createBody(world, "snailTorso" + i, BodyDef.BodyType.DynamicBody
                    , 0, 0, 0, true, false, false, new Vector2(0, 0), 0
                    , torsoPos, true, true, "", null);
            torsos[i] = new SnailSegment(this, tempBody, shape, 0);
        }

        Body tailBody = PhysicsFactory.createBody(world, "snailTail", BodyDef.BodyType.DynamicBody
                , 0, 0, 0, true, false, false, new Vector2(0, 0), 0
                , tailPos, true, true, "", null);

        UserData tailUserData = new UserData("snailTail");
        tailUserData.parent = this;
        tailBody.setUserData(tailUserData);

        tail = new SnailSegment(this, tailBody, shape, -1);

        // The extra head and tail fixtures have density 0.1.
        headFixture = head.body.createFixture(shape, 0.1f);
        tailFixture = tail.body.createFixture(shape, 0.1f);


        // One definition serves all five joints: the anchors join the -x end of bodyA to the +x
        // end of bodyB, and only the bodies change between createJoint calls.
        RevoluteJointDef neckJointDef = new RevoluteJointDef();
        neckJointDef.localAnchorA.set(-0.08f, 0);
        neckJointDef.localAnchorB.set(0.08f, 0);
        neckJointDef.enableLimit = false;
        neckJointDef.upperAngle = 1.0471976f;
        neckJointDef.lowerAngle = -1.0471976f;
        neckJointDef.bodyA = head.body;
        neckJointDef.bodyB = torsos[0].body;
        neckJoint = (RevoluteJoint) world.physicsWorld.createJoint(neckJointDef);

        // Joins torso 0 to 1, 1 to 2 and 2 to 3.
        for (int i = 0; i < torsos.length - 1; i++) {
            neckJointDef.bodyA = torsos[i].body;
            neckJointDef.bodyB = torsos[i + 1].body;
            world.physicsWorld.createJoint(neckJointDef);
        }

        neckJointDef.bodyA = torsos[torsos.length - 1].body;
        neckJointDef.bodyB = tail.body;
        tailJoint = (RevoluteJoint) world.physicsWorld.createJoint(neckJointDef);

        this.world = world;
        // The chain's position is the head segment's position object, which Snail also uses as its
        // own position.
        this.position = head.position;
    }

    @Override
    public void update() {
        head.setActiveSide(moveDir);

        for (SnailSegment torso : torsos) {
            torso.setActiveSide(moveDir);
        }
        tail.setActiveSide(moveDir);
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Position offset) {
        head.draw(spriteBatch, offset);

        for (SnailSegment torso : torsos) {
            torso.draw(spriteBatch, offset);
        }

        tail.draw(spriteBatch, offset);
    }


    public void setFilter(Filter filter) {
        // Both the extra head and tail fixtures and each segment's own fixture take the filter.
        headFixture.setFilterData(filter);
        head.fixture.setFilterData(filter);
        for (SnailSegment torso : torsos) {
            torso.fixture.setFilterData(filter);
        }
        tail.fixture.setFilterData(filter);
        tailFixture.setFilterData(filter);
    }

    @Override
    public void translate(float x, float y) {
        // The other segments shift by the head's change, which keeps the chain's shape; for
        // example, moving the head from (0,0) to (10,5) shifts every torso and the tail by (10,5).
        float deltaX = x - head.position.x;
        float deltaY = y - head.position.y;
        head.translate(x, y);
        for (SnailSegment torso : torsos) {
            torso.translate(torso.position.x + deltaX, torso.position.y + deltaY);
        }
        tail.translate(tail.position.x + deltaX, tail.position.y + deltaY);
    }

    public boolean moveForward() {
        moveDir = 1;
        return true;
    }

    @Override
    public void onPause() {
        // Starting from an inverted box means the first segment's bounds always replace these
        // values.
        minY = Float.MAX_VALUE;
        minX = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;

        head.onPause();
        minX = Math.min(minX, head.minX);
        minY = Math.min(minY, head.minY);
        maxX = Math.max(maxX, head.maxX);
        maxY = Math.max(maxY, head.maxY);

        for (SnailSegment torso : torsos) {
            torso.onPause();
            minX = Math.min(minX, torso.minX);
            minY = Math.min(minY, torso.minY);
            maxX = Math.max(maxX, torso.maxX);
            maxY = Math.max(maxY, torso.maxY);
        }

        tail.onPause();
        minX = Math.min(minX, tail.minX);
        minY = Math.min(minY, tail.minY);
        maxX = Math.max(maxX, tail.maxX);
        maxY = Math.max(maxY, tail.maxY);
    }

    public boolean stop() {
        moveDir = 0;
        return true;
    }

    public boolean moveBackward() {
        moveDir = -1;
        return true;
    }

    public void layoutBodies() {
        head.body.setLinearVelocity(0,0);
        // Each following segment is stopped and placed 0.16 units further along -x at angle 0,
        // giving a straight chain behind the head with ends touching.
        Vector2 pos = head.body.getPosition();
        head.body.setTransform(pos,0);
        pos.x -= 0.16f;
        torsos[0].body.setLinearVelocity(0, 0);
        torsos[0].body.setTransform(pos, 0);
        pos.x -= 0.16f;
        torsos[1].body.setLinearVelocity(0, 0);
        torsos[1].body.setTransform(pos, 0);
        pos.x -= 0.16f;
        torsos[2].body.setLinearVelocity(0, 0);
        torsos[2].body.setTransform(pos, 0);
        pos.x -= 0.16f;
        torsos[3].body.setLinearVelocity(0, 0);
        torsos[3].body.setTransform(pos, 0);
        pos.x -= 0.16f;
        tail.body.setLinearVelocity(0, 0);
        tail.body.setTransform(pos, 0);
    }

    public void zeroVelocities() {
        // Only linear velocity is cleared; angular velocity is left as it is.
        head.body.setLinearVelocity(0, 0);
        for (SnailSegment torso : torsos) {
            torso.body.setLinearVelocity(0, 0);
        }
        tail.body.setLinearVelocity(0, 0);
    }
}
