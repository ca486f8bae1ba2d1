/*
 * Moves an invisible Box2D body from cinematic keyframes, game actions, or direct velocity and
 * rotation calls. Positions are kept in pixels at 100 per Box2D metre, and rotation is kept in
 * degrees with its sign flipped against the body's radians. Each velocity source writes offset or
 * angularVelocity, and some set isMoving. While isMoving is set, update() only runs lateUpdate(),
 * which pushes both values into the body. Otherwise update() holds the body still and measures the
 * movement since the last update into offset, using shadowBody, a second instance that stores the
 * previous position.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.engine.Dictionary;
import com.taltavik.hazards.CollidableEntity;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.Keyframe;
import com.taltavik.timeline.tween.PointTween;
import com.taltavik.timeline.tween.Timeline;
import com.taltavik.timeline.tween.RotationTween;

public class InvisibleFreeBody extends CollidableEntity implements MovableTarget {

    /**
     * Holds the previous position; it is created on the first still update() or in afterEvent().
     */
    GameObject shadowBody;
    float angularVelocity;
    boolean isMoving;

    protected InvisibleFreeBody() {
    }

    public InvisibleFreeBody(String name, float[] bodyTransform, Body physicsBody, Dictionary<String, String> data) {
        super("InvisibleAnimatedFreeBody");
        typeId = 10;
        this.name = name;
        position = new Position(bodyTransform[0], bodyTransform[1], bodyTransform[2]);
        offset = new Position();
        body = physicsBody;
        ((UserData) body.getUserData()).parent = this;
        // Unless the data has a customFilter key, every fixture gets ActorUtil.defaultFilter and
        // zero restitution, so it does not bounce.
        if (!data.containsKey("customFilter")) {
            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(ActorUtil.defaultFilter);
                f.setRestitution(0);
            }
        }
        // Radians into negated degrees; 57.2957795 is degrees per radian.
        rotation = -body.getAngle() * 57.2957795f;
        saveState();
    }

    @Override
    public void update() {
        if (isMoving) {
            lateUpdate();
            return;
        }

        // The shadow body keeps the previous position so the frame offset can be derived.
        if (shadowBody == null) {
            // On the first still update the shadow is made at the current position, so offset
            // keeps its old value until the next call.
            shadowBody = new InvisibleFreeBody();
            shadowBody.position = new Position(position);
            shadowBody.rotation = 0;
        } else {
            // Pixels moved since the last update, e.g. position.x 310 against a shadow at 300
            // gives 10.
            offset.x = position.x - shadowBody.position.x;
            offset.y = position.y - shadowBody.position.y;
        }

        // Zeroing both velocities keeps the body from carrying motion from one update to the next
        // while it is not moving.
        body.setLinearVelocity(0, 0);
        body.setAngularVelocity(0);
        rotation = -body.getAngle() * 57.2957795f;
        shadowBody.position.x = position.x;
        shadowBody.position.y = position.y;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position point) {
    }

    @Override
    public void onKeyframe(Timeline timeline, Keyframe last, Keyframe upcoming) {
        if (timeline instanceof PointTween) {
            // Speed is the keyframe offset difference over the time gap, then scaled by 120 *
            // 0.01. For example, offsetX going from 0 to 200 over 2 time units gives 100, then
            // 120. Math.abs makes the direction come only from the offset difference.
            offset.x = (upcoming.offsetX - last.offsetX) / Math.abs(upcoming.time - last.time);
            offset.y = (upcoming.offsetY - last.offsetY) / Math.abs(upcoming.time - last.time);
            offset.x = offset.x * 120 * 0.01f;
            offset.y = offset.y * 120 * 0.01f;
        } else if (timeline instanceof RotationTween) {
            angularVelocity = (upcoming.offsetZ - last.offsetZ) / Math.abs(upcoming.time - last.time);
            // Degrees per time unit, negated and scaled by 120 into radians for the body, e.g. 90
            // over a gap of 1 gives about -188.5.
            angularVelocity = -angularVelocity * 120 * MathUtils.degreesToRadians;
        }
    }

    @Override
    public boolean applyAction(GameAction action) {
        try {
            if (action.params != null) {
                float dx = (float) action.params.optDouble("dx", 0);
                float dy = (float) action.params.optDouble("dy", 0);
                // A missing "frames" reads as 1, so the whole move takes one frame.
                int time = action.params.optInt("frames", 1);
                // Spreads the move over the frames and converts it, e.g. dx 100 over 50 frames
                // gives 2 per frame, then 2 * 120 * 0.01 = 2.4.
                offset.x = dx / time;
                offset.y = dy / time;
                offset.x = offset.x * 120 * 0.01f;
                offset.y = offset.y * 120 * 0.01f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the params were read, so a failure while reading them only loses the
        // offset.
        return super.applyAction(action);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the start pose back from the body: metres times 100 into pixels, and radians into
        // negated degrees.
        position.x = body.getPosition().x * 100;
        position.y = body.getPosition().y * 100;
        rotation = -body.getAngle() * 57.2957795f;
    }

    @Override
    public void stepRotation(float rotation) {
        // The step is scaled by 40 and turned into negated radians, e.g. 0.5 gives 20 degrees,
        // about -0.349 rad. isMoving also counts any pending linear offset.
        rotation *= 40;
        angularVelocity = -rotation * MathUtils.degreesToRadians;
        isMoving = offset.x != 0 || offset.y != 0 || rotation != 0;
        body.setAngularVelocity(angularVelocity);
    }

    @Override
    public void translate(float x, float y) {
        super.translate(x, y);
        // Moves the body to (x, y) converted to metres, keeping its current angle.
        body.setTransform(x * 0.01f, y * 0.01f, body.getAngle());
    }

    @Override
    public void afterEvent(Cinematic source) {
        // Restarts offset tracking from the pose the cinematic left, so the next still update
        // measures from here.
        shadowBody = new InvisibleFreeBody();
        shadowBody.position = new Position(position);
        shadowBody.rotation = 0;

    }

    @Override
    public void setMoving(boolean status) {

    }

    @Override
    public void rotate(float angle) {
        // Degrees into negated radians, the same flip used for rotation; the body keeps its
        // position.
        angle *= -MathUtils.degreesToRadians;
        body.setTransform(body.getPosition(), angle);

    }

    @Override
    public void setVelocity(float x, float y) {
        // Input is scaled by 60 * 0.01, e.g. 100 becomes 60 metres per second for Box2D. Gravity
        // is switched off and offset keeps the same values, so lateUpdate re-applies this velocity
        // on every moving update.
        x *= 60 * 0.01f;
        y *= 60 * 0.01f;
        body.setGravityScale(0);
        body.setLinearVelocity(x, y);
        offset.x = x;
        offset.y = y;
        isMoving = x != 0 || y != 0;
    }

    @Override
    public void reset() {
        super.reset();
        // Pixels and degrees back into Box2D metres and radians, with the sign flip of rotate().
        body.setTransform(position.x * 0.01f, position.y * 0.01f, -rotation * MathUtils.degreesToRadians);
        body.setLinearVelocity(0, 0);
        body.setAwake(true);
        angularVelocity = 0;
        isMoving = false;

    }

    @Override
    protected void lateUpdate() {
        super.lateUpdate();
        // Reapplied on every moving update, so the body's velocity is reset to the set values each
        // time.
        body.setLinearVelocity(offset.x, offset.y);
        body.setAngularVelocity(angularVelocity);
    }

    @Override
    protected void earlyUpdate() {
        // earlyUpdate dereferences shadowBody, so update or afterEvent must have created it first.
        super.earlyUpdate();
        shadowBody.position.x = position.x;
        shadowBody.position.y = position.y;
        shadowBody.rotation = rotation;
    }

    @Override
    public void onActivate() {

    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public float getRotation() {
        return rotation;
    }
}
