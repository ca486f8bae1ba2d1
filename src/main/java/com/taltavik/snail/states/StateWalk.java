/*
 * Walking state for a snail. Each update casts a short ray ahead in the facing direction and, when
 * a fixture matching groundMask is hit, stops the body and plays the blocked animation. Otherwise
 * it picks run or walk speed from the distance in tempVector.x and hands over to standState when
 * close. Speed changes switch between the walk and run animations, and animation events chain
 * stand_walk or stand-up into the run loop.
 */
package com.taltavik.snail.states;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.player.state.SurfaceProbe;
import com.taltavik.gameplay.Position;

public class StateWalk extends SnailStateBase {

    public StateWalk(Walker walker) {
        super(2, walker);
        stateName = "StateWalk";
    }
    int standWalkAnim = AnimRegistry.getId("stand_walk");
    int walkAnim = AnimRegistry.getId("walk_og");
    int runAnim = AnimRegistry.getId("run");
    /**
     * setSpeed compares against this value, 2, to start the run animation.
     */
    private final float runSpeed = 2f;
    Vector2 probeNear = new Vector2();
    Vector2 probeFar = new Vector2();
    private float currentSpeed;
    private Fixture hitFixture;
    /**
     * a() treats a fixture as a hit when its category shares a bit with this mask.
     */
    private short groundMask = -70;

    private void setSpeed(float speed) {
        // The compares are exact: only 0.6f and 2 change the animation, and any other speed is
        // just stored.
        if (currentSpeed == speed) return;

        if (speed == 0.6f) {
            snail.setAnimation(walkAnim, false, -1);
        } else if (speed == 2) {
            snail.setAnimation(runAnim, false, -1);
        }
        currentSpeed = speed;
    }

    @Override
    public float a(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        float rc = 0;
        if ((fixture.getFilterData().categoryBits & groundMask) != 0) {
            hitFixture = fixture;
        } else {
            rc = 1;
        }
        return rc;
    }

    @Override
    protected void render(PolygonSpriteBatch spriteBatch, Position offset) {}

    @Override
    public void update() {

        super.update();

        snail.effectiveFriction(0.2f);

        // The probes sit 0.2 and 0.5 physics units ahead, in the direction of snail.state.
        probeNear.x = this.snail.bodyPosition.x + this.snail.state * 0.2f;
        probeNear.y = this.snail.bodyPosition.y;

        probeFar.x = this.snail.bodyPosition.x + this.snail.state * 0.5f;
        probeFar.y = this.snail.bodyPosition.y;

        if (isBlocked(probeNear, probeFar)) {
            snail.physicsBody.setLinearVelocity(0, 0);
            // The enter animation starts only if the blocked loop is not already playing;
            // onAnimationEvent then switches to the loop.
            if (snail.animator.currentAnimation != StateBlocked.loopAnim) {
                snail.setAnimation(StateBlocked.enterAnim, false, 1);
            }
            return;
        }

        float enemyDistance = Math.abs(tempVector.x);

        // No movement while the stand-up animation plays; onAnimationEvent starts the run when it
        // ends.
        if (snail.animator.currentAnimation == StateIdle.standUpAnim) {
            return;
        }

        if (snail.animator.currentAnimation != runAnim && snail.animator.currentAnimation != walkAnim) {
            snail.setAnimation(standWalkAnim, false, 1);
        }

        // Above 0.5 the snail runs at 2, between 0.1 and 0.5 it walks at 0.6, and otherwise
        // (including exactly 0.5) it stands; for example, 0.3 gives walk.
        if (enemyDistance > 0.5) {
            setSpeed(runSpeed);
        } else if (enemyDistance < 0.5 && enemyDistance > 0.1) {
            setSpeed(0.6f);
        } else {
            snail.changeState(snail.standState);
            return;
        }

        // Force is applied only while horizontal speed is at most currentSpeed, which holds the
        // snail near that speed.
        if (Math.abs(snail.bodyVelocity.x) > currentSpeed) {
            return;
        }
        snail.physicsBody.applyForceToCenter(snail.state * 2f, 0, true);
    }


    @Override
    public void onAnimationEvent(int event) {
        // An event equal to the stand_walk or stand-up id means that intro has ended, so the
        // looping run starts.
        if (event == standWalkAnim || event == StateIdle.standUpAnim) {
            snail.setAnimation(runAnim, true, -1);
        } else if (event == StateBlocked.enterAnim) {
            snail.setAnimation(StateBlocked.loopAnim, false, -1);
        }
    }

    @Override
    public void onInput(int type, float value, String name) {

    }

    @Override
    public boolean canMoveTo(float x, float y) {
        return false;
    }

    @Override
    public void interactWith(SurfaceProbe other) {
        // Coming from idle plays the stand-up animation before walking; otherwise stand_walk leads
        // in.
        if (other == snail.idleState || snail.animator.currentAnimation == StateIdle.idleAnim) {
            snail.setAnimation(StateIdle.standUpAnim, false, 1);
        } else {
            snail.setAnimation(standWalkAnim, false, 1);
        }
    }

    public boolean isBlocked(Vector2 start, Vector2 end) {
        // Cleared first so that a cast reporting no matching fixture leaves it null, which means
        // not blocked.
        hitFixture = null;
        snail.gameContext.world.physicsWorld.rayCast(this, start, end);
        // fixtures of category 1024 do not block the way
        if (hitFixture != null && hitFixture.getFilterData().categoryBits == 1024) {
            return false;
        }

        return hitFixture != null;
    }

    @Override
    protected boolean canEnterState(int state) {
        return false;
    }

    @Override
    public boolean onOverlap(SurfaceProbe other) {
        return true;
    }
}
