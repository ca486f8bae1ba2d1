/*
 * Hangs from a chain of holds and climbs or swings along it (state id 5). On entry it clears the
 * fixture's mask bits, plays the grab animation and records the start position. currentHold must
 * already be set at that point, because the approach reads it before any joint exists. Update
 * works in phases: it moves toward currentHold over about ten ticks, attaches a revolute joint to
 * the hold once, and then either glides toward the next hold or handles input. switchHold destroys
 * the joint to start a glide, and when the glide ends attached is cleared, so the next update
 * joins the player to the new hold. onOverlap destroys any joint, marks the chain released and
 * restores both filters.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Joint;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsFactory;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.hazards.rope.HangHold;

public class HangState extends SurfaceProbe {

    public static final int animInAirSwingRight = AnimRegistry.getAnimationId("inAirSwingRight");

    public static final int animHangRopeIdle = AnimRegistry.getAnimationId("hangRopeIdle");

    public static final int animRopeClimbUp = AnimRegistry.getAnimationId("ropeClimbUp");

    public static final int animRopeClimbDown = AnimRegistry.getAnimationId("ropeClimbDown");

    public static final int animHangRopeIdleEnd = AnimRegistry.getAnimationId("hangRopeIdle_end");

    public static final int animSwingLeft = AnimRegistry.getAnimationId("swingLeft");

    public static final int animSwingRight = AnimRegistry.getAnimationId("swingRight");

    public static final int animSwingLeftToRight = AnimRegistry.getAnimationId("swingLeftToRight");

    public static final int animSwingRightToLeft = AnimRegistry.getAnimationId("swingRightToLeft");

    /**
     * The joint is null from switchHold until the next attachToHold, and switchHold refuses to
     * start another glide during that time.
     */
    Joint ropeJoint;

    float hangProgress;

    boolean attached = false;

    Position fromPos;

    Position toPos;

    float transitionProgress;

    /**
     * Holds 0.1 but is never read; the step sizes are written out inline.
     */
    float progressStep = 0.1f;

    HangHold currentHold;

    HangHold targetHold;

    Position anchorPos;

    Position startPos;

    HangState(Player player) {
        super(5, player);
        this.name = "Hang";
        this.standingBox = new Rectangle(player.position.x, player.position.y - 50, 125, 50);
    }

    /**
     * Moves the player a tenth further from startPos toward the hold. The result is clamped to 1,
     * so update's check stops after about ten ticks.
     */
    private float advanceProgress(float progress) {
        float nextProgress;
        nextProgress = progress + 0.1f;
        float x = GeometryUtils.lerp(startPos.x, currentHold.position.x, nextProgress);
        float y = GeometryUtils.lerp(startPos.y, currentHold.position.y, nextProgress);
        player.translate(x, y);
        return nextProgress > 1 ? 1 : nextProgress;
    }

    private void switchHold(HangHold next) {
        // Nothing happens for a null target, for the current hold, or while a glide is already
        // running.
        if (next == null || currentHold.equals(next) || ropeJoint == null) {
            return;
        }
        next.body.getWorld().destroyJoint(ropeJoint);
        ropeJoint = null;
        targetHold = next;
        // Starting at 0.01 and adding 0.01 per tick in update makes the glide take about 100
        // ticks.
        transitionProgress = 0.01f;
    }

    @Override
    public void update() {
        if (hangProgress != 1) {
            hangProgress = advanceProgress(hangProgress);
            return;
        }
        if (!attached) {
            attachToHold(currentHold);
            attached = true;
            return;
        }

        // attachToHold lowers gravity to 0.01, so the scale stays that low only until the update
        // after the joint is made.
        if (player.body.getGravityScale() != 1.0f) {
            player.body.setGravityScale(1.0f);
        }

        if (targetHold != null) {
            transitionProgress += 0.01;
            if (transitionProgress > 1) {
                transitionProgress = 1;
            }
            // Both end points use the hold body's position shifted 0.17 in y to match the joint
            // anchor, then multiplied by 100 into game units.
            Vector2 pos = currentHold.body.getPosition();
            fromPos = new Position(pos.x, pos.y + 0.17f);
            fromPos.x *= 100;
            fromPos.y *= 100;

            pos = targetHold.body.getPosition();
            toPos = new Position(pos.x, pos.y + 0.17f);
            toPos.x *= 100;
            toPos.y *= 100;

            float x = GeometryUtils.lerp(fromPos.x, toPos.x, transitionProgress);
            float y = GeometryUtils.lerp(fromPos.y, toPos.y, transitionProgress);
            // On arrival the new hold becomes current and attached is cleared, so the next update
            // joins the player to it. The idle animation is set only when no vertical input is
            // held.
            if (transitionProgress == 1) {
                currentHold = targetHold;
                targetHold = null;
                attached = false;
                if (tempVector.y == 0) {
                    if (currentHold.lower == null) {
                        player.setAnimation(animHangRopeIdleEnd, false, -1);
                    } else {
                        player.setAnimation(animHangRopeIdle, false, -1);
                    }
                }
            }
            player.translate(x, y);
            player.body.setLinearVelocity(0, 0);
        } else {
            if (tempVector.x == 0 && tempVector.y == 0 && player.animator.width != animHangRopeIdle) {
                if (currentHold.lower == null) {
                    player.setAnimation(animHangRopeIdleEnd, false, -1);
                } else {
                    player.setAnimation(animHangRopeIdle, false, -1);
                }
            }
            // Only full vertical input of 1 or -1 moves the player along the chain.
            if (Math.abs(tempVector.y) == 1) {
                if (tempVector.y > 0) {
                    if (currentHold.upper == null) {
                        //check if we can hop on platform
                        standingBox.setPosition(player.position.x, player.position.y - 50);
                        Position ledge = findLedge(0, true);
                        if (ledge != null) {
                            player.setFacing((ledge.x > player.position.x) ? 1 : -1);
                            player.edgeGrabState.currentPos = ledge;
                            player.edgeGrabState.hanging = false;
                            player.changeState(player.edgeGrabState);
                            return;
                        }
                    } else {
                        switchHold(currentHold.upper);
                        player.setAnimation(animRopeClimbUp, false, -1);
                        player.footsteps.setSurface("chainClimb");
                        player.footsteps.playStep(3, 0, null);
                    }
                } else {
                    // Pressing down at the lowest hold lets go into idle.
                    if (currentHold.lower == null) {
                        player.changeState(player.idleState);
                    } else {
                        switchHold(currentHold.lower);
                        player.setAnimation(animRopeClimbDown, false, -1);
                        player.footsteps.setSurface("chainClimb");
                        player.footsteps.playStep(3, 0, null);
                    }
                }
            }

            // Horizontal input swings the jointed body with a small force at its center.
            player.body.applyForceToCenter(tempVector.x * 0.08f, 0, true);

            int currentAnim = player.animator.width;
            if (tempVector.x != 0) {
                if (currentAnim == animHangRopeIdle || currentAnim == animHangRopeIdleEnd) {
                    // From idle, a swing animation starts on the side of the input relative to the
                    // facing.
                    player.setAnimation((tempVector.x * player.state > 0) ? animSwingRight : animSwingLeft, false, -1);
                    player.footsteps.setSurface("chainSwing");
                    player.footsteps.playStep(3, 0, null);
                } else if (currentAnim == animSwingRightToLeft && currentAnim == animSwingLeftToRight) {

                } else if ((currentAnim == animSwingRight && tempVector.x * player.state < 0)) {
                    player.setAnimation(animSwingRightToLeft, false, 1);
                    player.footsteps.setSurface("chainSwing");
                    player.footsteps.playStep(3, 0, null);
                } else if (currentAnim == animSwingLeft && tempVector.x * player.state > 0) {
                    player.setAnimation(animSwingLeftToRight, false, 1);
                    player.footsteps.setSurface("chainSwing");
                    player.footsteps.playStep(3, 0, null);
                }
            } else {
                // With no horizontal input, any animation other than idle, the two climbs or the
                // grab is replaced by the idle for this hold. The end-of-rope idle is used when
                // there is no lower hold.
                if ((currentAnim != animHangRopeIdle && currentAnim != animRopeClimbUp && currentAnim != animRopeClimbDown && currentAnim != animInAirSwingRight)) {
                    if (currentHold.lower == null) {
                        player.setAnimation(animHangRopeIdleEnd, false, -1);
                    } else {
                        player.setAnimation(animHangRopeIdle, false, -1);
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationEvent(int currentIndex) {
        // Turn animations end in the matching steady swing, and the grab animation ends in the
        // idle for the current hold.
        if (currentIndex == animSwingLeftToRight) {
            player.setAnimation(animSwingRight, false, -1);
        } else if (currentIndex == animSwingRightToLeft) {
            player.setAnimation(animSwingLeft, false, -1);
        } else if (currentIndex == animInAirSwingRight) {
            player.setAnimation(currentHold.lower == null ? animHangRopeIdleEnd : animHangRopeIdle, false, -1);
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
        // This clears the mask bits on the filter object the fixture returns, rather than passing
        // a new filter.
        player.bodyFixture.getFilterData().maskBits = 0x000;
        player.setAnimation(animInAirSwingRight, false, 1);
        player.footsteps.setSurface("chainClimb");
        player.footsteps.playStep(4, 0, null);
        attached = false;
        targetHold = null;
        startPos = new Position(player.position);
        // Resetting hangProgress to zero starts the approach toward currentHold again.
        hangProgress = 0;
    }

    void attachToHold(HangHold nextHold) {
        currentHold = nextHold;
        // The joint joins a point 0.17 below the player body's origin to the hold body's origin.
        Vector2 anchor1 = new Vector2(0, -0.17f);
        Vector2 anchor2 = new Vector2(0, 0);
        if (player.body.getGravityScale() != 0.01f) {
            player.body.setGravityScale(0.01f);
        }
        ropeJoint = PhysicsFactory.createRevoluteJoint(player.gameContext, "PlayerHangJoint", player.body, nextHold.body, anchor1, anchor2, false, false,
                false, 0, 0, 0, 0, 0, "", null);
        anchorPos = new Position(nextHold.position);
    }

    @Override
    public boolean canMoveTo(float newX, float newY) {
        return false;
    }

    @Override
    protected boolean canEnterState(int type) {
        return false;
    }

    @Override
    public boolean onOverlap(SurfaceProbe prevState) {
        // Leaving for state 2 is always refused. Leaving for state 4 needs full horizontal input.
        // Any other state is allowed.
        if ((prevState.stateId != 2)) {
            if (prevState.stateId == 4 && !(Math.abs(tempVector.x) == 1)) {
                return false;
            }
        } else {
            return false;
        }
        if (ropeJoint != null) {
            currentHold.body.getWorld().destroyJoint(ropeJoint);
        }
        ropeJoint = null;
        currentHold.chain.released = true;
        player.bodyFixture.setFilterData(ActorUtil.defaultFilter);
        player.sensorFixture.setFilterData(ActorUtil.defaultFilter);

        // A player who leaves with horizontal input turns to face that way.
        if (tempVector.x != 0) {
            player.setFacing(tempVector.x > 0 ? 1 : -1);
        }
        return true;
    }

    @Override
    protected boolean isGroundClear() {
        return true;
    }
}
