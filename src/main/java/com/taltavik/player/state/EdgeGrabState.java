/*
 * Handles hanging from a ledge and climbing over it (state id 7). On entry the state records the
 * start position, works out the hang and climb targets from currentPos and turns off gravity; if
 * climbingUp is set it starts the climb-down animation, otherwise the hang idle. Each update first
 * moves the player from enterPos toward climbPos or hangPos over about ten ticks. After that it
 * decides on each tick whether to climb up, drop into the air-jump state, or hold still at the
 * target. When ledgeBody is set, the targets follow that body's anchor point. The end of each
 * climb animation finishes the move through onAnimationEvent, and the ray-cast and query callbacks
 * report blocking fixtures through blockedFlag.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.hazards.Ladder;
import com.taltavik.hazards.CollidableEntity;

public class EdgeGrabState extends SurfaceProbe implements QueryCallback, RayCastCallback {

    public static final int animEdgeHangIdle = AnimRegistry.getAnimationId("edgeHangIdle");

    public static final int animEdgeClimbUp = AnimRegistry.getAnimationId("edgeClimbUp");

    public static final int animEdgeClimbDown = AnimRegistry.getAnimationId("edgeClimbDown");

    public static final int animEdgeClimbUpDuck = AnimRegistry.getAnimationId("edgeClimbUp_duck");

    public static final int animEdgeClimbDownDuck = AnimRegistry.getAnimationId("edgeClimbDown_duck");

    public boolean ledgeDetected;

    public CollidableEntity grabbedEntity;

    private boolean pendingClimb;

    private float enterProgress;

    private Position stepPos;

    private float climbProgress;

    public Position enterPos;

    public Body ledgeBody;

    public Vector2 ledgeAnchor;

    public boolean hanging;

    public boolean climbingUp;

    /**
     * climbProgress grows by this much per tick, so stepPos takes about 100 ticks to go from one
     * target to the other.
     */
    private float climbStep = 0.01f;

    public Position currentPos;

    public Position hangPos;

    public Position climbPos;

    /**
     * Filter with a zero mask and zero category, used so the body collides with nothing while it
     * climbs up.
     */
    private Filter noCollideFilter;

    private short collisionMask;

    EdgeGrabState(Player player) {
        super(7, player);
        this.name = "GrabEdge";
        currentPos = new Position();
        hangPos = new Position();
        climbPos = new Position();
        noCollideFilter = new Filter();
        noCollideFilter.maskBits = 0;
        noCollideFilter.categoryBits = 0;
        // In reportFixture, fixtures whose category shares a bit with this mask do not block.
        collisionMask = 17989;
    }

    /**
     * hangPos sits 17.6 units behind the edge, opposite the facing, at y + 50. climbPos sits one
     * narrowBox width past the edge, at y - 50, plus 17 more when crawling. For an edge at (200,
     * 300), facing 1 and width 40, this gives hangPos (182.4, 350) and climbPos (240, 250).
     */
    private void updateTargets(float x, float y) {
        hangPos.x = x - 17.6f * player.state;
        hangPos.y = y + 50 + 0;
        climbPos.x = player.narrowBox.getWidth() * player.state + x;
        climbPos.y = y - 50;
        if (player.crawling) {
            climbPos.x += 17 * player.state;
        }
    }

    @Override
    public void update() {
        if (ledgeBody != null) {
            ledgeBody.setAwake(true);
            // The anchor is converted to world coordinates and multiplied by 100, so the targets
            // move with a moving ledge body.
            Vector2 pos = ledgeBody.getWorldPoint(ledgeAnchor);
            updateTargets(pos.x * 100, pos.y * 100);
        }
        // enterProgress starts at 0.1 and grows by 0.1 per tick. It is clamped so it lands exactly
        // on 1, which ends this approach phase.
        if (enterProgress != 1) {
            if (climbingUp) {
                float x = GeometryUtils.lerp(enterPos.x, climbPos.x, enterProgress);
                float y = GeometryUtils.lerp(enterPos.y, climbPos.y, enterProgress);
                player.translate(x, y);
            } else {
                float x = GeometryUtils.lerp(enterPos.x, hangPos.x, enterProgress);
                float y = GeometryUtils.lerp(enterPos.y, hangPos.y, enterProgress);
                player.translate(x, y);
            }

            player.body.setLinearVelocity(0, 0);
            enterProgress += 0.1f;
            enterProgress = (enterProgress > 1) ? 1 : enterProgress;
        } else {
            if (hanging) {
                blockedFlag = false;
                // The ray runs from the bottom of narrowBox to 50 units further along y, scaled by
                // 0.01 into world units. Any fixture that reportFixture counts as blocking sets
                // blockedFlag.
                player.gameContext.physicsWorld.rayCast((RayCastCallback) this, player.bodyPosition.x, player.narrowBox.bottom * 0.01f, player.bodyPosition.x, (player.narrowBox.bottom + 50) * 0.01f);
            }

            // animator.width holds the id of the current animation. The climb starts only when the
            // state is not already climbing, at least one trigger holds (something blocks the ray,
            // up is pressed, a ledge was detected, or the player is not hanging), no climb-up
            // animation is playing, and climbPos is free.
            if (!climbingUp && (blockedFlag || tempVector.y > 0 || ledgeDetected || !hanging) && (player.animator.width != animEdgeClimbUp &&
                    player.animator.width != animEdgeClimbUpDuck) && isSpaceFree(climbPos)) {
                hanging = false;
                pendingClimb = false;
                player.bodyFixture.setFilterData(noCollideFilter);
                player.translate(climbPos.x, climbPos.y);
                // The crawling branch computes the targets again from currentPos, which includes
                // the crawl offset, and plays the ducking climb-up animation.
                if (player.crawling) {
                    updateTargets(currentPos.x, currentPos.y);
                    player.setAnimation(animEdgeClimbUpDuck, true, 1);
                } else {
                    player.setAnimation(animEdgeClimbUp, true, 1);
                    climbProgress = 0;
                }
                player.stepAnimation(2);
                ledgeDetected = false;
            } else if (!climbingUp && tempVector.y < 0 && (player.animator.width != animEdgeClimbUp && player.animator.width != animEdgeClimbUpDuck)) {
                player.airJumpState.active = false;
                player.changeState(player.airJumpState);
            } else if (hanging) {
                player.translate(hangPos.x, hangPos.y);
                player.body.setLinearVelocity(0, 0);
            } else {
                player.translate(climbPos.x, climbPos.y);
                player.body.setLinearVelocity(0, 0);
            }
            //check if grabbing ladder
            if (hanging && player.nearbyObjects.size() > 0 && player.nearbyObjects.get(0).typeId == 11) {
                player.ladderState.ladder = (Ladder) player.nearbyObjects.get(0);
                player.translate(player.position.x, hangPos.y + 10);
                pendingClimb = true;
                player.changeState(player.ladderState);
            }
            // stepPos follows the climb between the two targets and is what getPosition returns.
            // When no climb animation is playing, it is just the player's position.
            if (player.animator.width == animEdgeClimbUp || player.animator.width == animEdgeClimbUpDuck) {
                stepPos.x = GeometryUtils.lerp(hangPos.x, climbPos.x, climbProgress);
                stepPos.y = GeometryUtils.lerp(hangPos.y, climbPos.y, climbProgress);
                climbProgress += climbStep;
                climbProgress = (climbProgress > 1) ? 1 : climbProgress;
            } else if ((player.animator.width == animEdgeClimbDown || player.animator.width == animEdgeClimbDownDuck)) {
                stepPos.x = GeometryUtils.lerp(climbPos.x, hangPos.x, climbProgress);
                stepPos.y = GeometryUtils.lerp(climbPos.y, hangPos.y, climbProgress);
                climbProgress += climbStep;
                climbProgress = (climbProgress > 1) ? 1 : climbProgress;
            } else {
                stepPos.x = player.position.x;
                stepPos.y = player.position.y;
            }
        }
    }

    @Override
    public void onAnimationEvent(int currentIndex) {

        // When climb-up ends, the player goes to idle; when the ducking climb-up ends, the player
        // goes to crawl. pendingClimb makes onOverlap release the ledge.
        if (currentIndex == animEdgeClimbUp) {
            pendingClimb = true;
            player.changeState(player.idleState);
        }
        if (currentIndex == animEdgeClimbUpDuck) {
            pendingClimb = true;
            player.changeState(player.crawlState);
        } else if (currentIndex == animEdgeClimbDown || currentIndex == animEdgeClimbDownDuck) {
            climbingUp = false;
            hanging = true;
            player.translate(hangPos.x, hangPos.y);
            player.body.setLinearVelocity(0, 0);
            player.setAnimation(animEdgeHangIdle, false, -1);
            player.bodyFixture.setFilterData(ActorUtil.defaultFilter);
            player.stepAnimation(2);
        }
    }

    @Override
    public void onMessage(int trackIndex, float time, String score) {

    }

    @Override
    protected void render(PolygonSpriteBatch polyBatch, Position position) {

    }

    @Override
    public void interactWith(SurfaceProbe prevState) {
        enterPos = new Position(player.position);
        updateTargets(currentPos.x, currentPos.y);
        // Starting at 0.1 means the first update already moves the player a tenth of the way.
        enterProgress = 0.1f;
        player.body.setGravityScale(0);
        if (climbingUp) {
            // A crawling player climbs down with a fresh empty filter, so the body collides with
            // nothing until the animation ends.
            if (player.crawling) {
                player.setAnimation(animEdgeClimbDownDuck, false, 1);
                Filter fl = new Filter();
                fl.maskBits = 0;
                fl.categoryBits = 0;
                player.bodyFixture.setFilterData(fl);
            } else {
                player.setAnimation(animEdgeClimbDown, false, 1);
            }
            climbProgress = 0;
            hanging = false;
        } else {
            player.setAnimation(animEdgeHangIdle, false, -1);
        }
        // Until update reaches the target, getPosition returns this entry position.
        stepPos = new Position(player.position);
        ledgeDetected = false;
    }

    @Override
    public boolean canMoveTo(float newX, float newY) {
        return false;
    }

    @Override
    public boolean reportFixture(Fixture f) {

        // The ledge body itself and fixtures inside collisionMask are passed over by returning
        // true. Any other fixture sets blockedFlag and returns false, which stops a Box2D query.
        if (f.getBody() == ledgeBody || (f.getFilterData().categoryBits & collisionMask) != 0) {
            return true;
        } else {
            // any other body outside the mask blocks the way
            f.getBody().getPosition();
            blockedFlag = true;
            return false;
        }

    }

    /**
     * Returns true only when position lies inside ledgeBound and a level ray, 5 units below it and
     * 20 units to either side, hits nothing that blocks. For (300, 200) facing 1, the ray runs
     * from (2.80, 1.95) to (3.20, 1.95) in world units.
     */
    public boolean probeLedge(Position position, Rectangle ledgeBound) {
        if (ledgeBound.contains(position.x, position.y)) {
            boolean canGrab = true;
            blockedFlag = false;
            player.gameContext.physicsWorld.rayCast((RayCastCallback) this, (position.x + -player.state * 20) * 0.01f, (position.y - 5) * 0.01f, (position.x + player.state * 20) * 0.01f, (position.y - 5) * 0.01f);
            if (blockedFlag) canGrab = false;
            return canGrab;
        }
        return false;
    }

    @Override
    public Position getPosition() {
        return stepPos;
    }

    @Override
    protected boolean canEnterState(int type) {
        // While any climb animation plays, every type is accepted with no side effects.
        if (player.animator.width == animEdgeClimbDown || player.animator.width == animEdgeClimbDownDuck || player.animator.width == animEdgeClimbUpDuck || player.animator.width == animEdgeClimbUp) {
            return true;
        }
        // For type 1 the horizontal input is reduced to -1 or +1. Input against the facing turns
        // the player and drops it into air jump, and the call still returns true at the end; input
        // with the facing sets ledgeDetected.
        if (type == 1) {
            if (tempVector.x < 0) {
                tempVector.x = -1;
            } else if (tempVector.x > 0) {
                tempVector.x = 1;
            }
            if (tempVector.x == -player.state) {
                player.setFacing(-player.state);
                player.changeState(player.airJumpState);
            } else {
                ledgeDetected = true;
                return true;
            }
        } else {
            // Type 4 always lets go of the ledge. Types 3 and 2 force the input to +1 and -1 and
            // then apply the same facing test as type 1. For example, facing 1 with type 2 turns
            // the player to -1 and switches to air jump. Any other type is refused.
            if (type == 4) {
                player.airJumpState.active = false;
                player.changeState(player.airJumpState);
                return false;
            } else if (type == 3) {
                tempVector.x = 1;
                if (tempVector.x == -player.state) {
                    player.setFacing((int) tempVector.x);
                    player.changeState(player.airJumpState);
                } else {
                    ledgeDetected = true;
                    return true;
                }
            } else if (type == 2) {
                tempVector.x = -1;
                if (tempVector.x == -player.state) {
                    player.setFacing((int) tempVector.x);
                    player.changeState(player.airJumpState);
                } else {
                    ledgeDetected = true;
                    return true;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onOverlap(SurfaceProbe prevState) {
        boolean overlapped = false;
        // Leaving a hang for state 4 or 11 sets the ledge-grab cooldown, so DuckState.findLedge
        // ignores ledges for its next 15 calls.
        if (hanging && (prevState.stateId == 4 || prevState.stateId == 11)) {
            player.ledgeGrabCooldown = 15;
            pendingClimb = true;
        }
        // On release, the grabbed entity is ignored for 30, gravity and the default filter come
        // back, and every ledge reference is cleared so that the next grab starts fresh.
        if (pendingClimb || prevState.stateId == 10) {
            if (grabbedEntity != null) {
                grabbedEntity.ignoreFor(30);
            }
            player.body.setGravityScale(1);
            player.body.setLinearVelocity(0, 0);
            player.bodyFixture.setFilterData(ActorUtil.defaultFilter);
            this.climbingUp = false;
            grabbedEntity = null;
            ledgeBody = null;
            ledgeAnchor = null;
            overlapped = true;
        }
        return overlapped;
    }
}
