/*
 * Runs the crouched crawl. Each update moves a 64 by 25 crouch box to the player's feet and looks
 * for a platform corner the box has crawled onto; if it finds one and the path is clear, the
 * player switches to edge grab so it can lower itself over the edge. Otherwise the update pushes
 * the body sideways and picks a forward, backward or idle crawl animation from the velocity
 * relative to the facing. Entering this state gives the body fixture an empty collision filter,
 * and onOverlap puts the default filter back when it is given a state with id 1, 7 or 10. The
 * update clears player.crawling at the end of every tick, so it must be set again before the next
 * update or the player goes back to idle.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.Platform;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

import java.util.Iterator;

public class DuckState extends SurfaceProbe {

    int animCrawlForward = AnimRegistry.getAnimationId("duckCrawlForward");

    int animCrawlBackward = AnimRegistry.getAnimationId("duckCrawlBackward");

    int animIdle = AnimRegistry.getAnimationId("duckIdle");

    /**
     * Horizontal force per unit of input; it is applied only while the body is slower than the
     * speed cap in update.
     */
    private final float crawlSpeed = 2;

    protected DuckState(Player player) {
        // This state registers with id 12.
        super(12, player);
        crouchBox = new Rectangle(player.position.x, player.position.y, 64, 25);
    }

    @Override
    protected Position findLedge(float requestedMovement, boolean faceForward) {
        // front records a corner under the box's right edge and behind one under its left edge.
        // When several platforms match, the last one in the list wins.
        Position front = null, behind = null;
        // While the cooldown is positive, each call uses up one tick and reports no ledge.
        // EdgeGrabState sets it to 15 when the player lets go of a hang.
        if (player.ledgeGrabCooldown > 0) {
            player.ledgeGrabCooldown--;
            return null;
        }
        Iterator it = player.gameContext.platforms.iterator();
        while (it.hasNext()) {
            Platform platform = (Platform) it.next();
            // a platform corner lies at the box's bottom edge while its top edge is free
            if (platform.containsPoint(crouchBox.right, crouchBox.bottom) && !platform.containsPoint(crouchBox.right, crouchBox.top)) {
                float x = nearestValue(crouchBox.right, platform.intersectionsX(crouchBox.bottom));
                float y = nearestValue(crouchBox.top, platform.intersectionsY(crouchBox.right + 30));
                front = new Position(x, y);
            }
            if (platform.containsPoint(crouchBox.left, crouchBox.bottom) && !platform.containsPoint(crouchBox.left, crouchBox.top)) {
                float x = nearestValue(crouchBox.left, platform.intersectionsX(crouchBox.bottom));
                float y = nearestValue(crouchBox.top, platform.intersectionsY(crouchBox.left - 30));
                behind = new Position(x, y);
            }
        }
        // The two are compared by reference, so this is true only when neither corner was found.
        if (behind == front) {
            return null;
        }
        // A ledge is returned only when exactly one side has a corner and the movement sign
        // matches: -1 returns front and +1 returns behind. Corners on both sides give null.
        if (behind == null && requestedMovement == -1) {
            return front;
        } else if (front == null && requestedMovement == 1) {
            return behind;
        }
        return null;
    }

    @Override
    public void update() {
        // There is no return here, so the rest of this tick still runs after the switch request.
        if (!player.crawling) {
            player.changeState(player.idleState);
        }
        crouchBox.setPosition(player.position.x, player.narrowBox.bottom);
        if (tempVector.x != 0) {
            final Position ledge = findLedge(Math.signum(tempVector.x), false);
            if (ledge != null) {
                // The path is checked toward the ledge, and the player is turned to face away from
                // it. For a player at x 100 and a ledge at 140, the check uses direction +1 and
                // the facing becomes -1.
                if (isPathClear(ledge, (int) -Math.signum(player.position.x - ledge.x))) {
                    player.setFacing((int) Math.signum(player.position.x - ledge.x));
                    player.edgeGrabState.currentPos = ledge;
                    player.edgeGrabState.climbingUp = true;
                    player.changeState(player.edgeGrabState);
                }
                // Once a ledge is found, the tick ends here even if the path was blocked, so no
                // force or animation change is applied.
                return;
            }
        }

        // Force is added only while the speed stays below 0.80, which caps how fast the player
        // crawls.
        if (Math.abs(player.bodyVelocity.x) < 0.80f) {
            player.applyForce(crawlSpeed * tempVector.x, 0);
        }

        // player.state acts as the facing sign, so vel is positive when the body moves the way it
        // faces. Anything within 0.001 of zero counts as idle.
        final float vel = player.bodyVelocity.x * player.state;
        if (vel > 0.001) {
            player.setAnimation(animCrawlForward, false, -1);
        } else if (vel < -0.001) {
            player.setAnimation(animCrawlBackward, false, -1);
        } else {
            player.setAnimation(animIdle, false, -1);
        }
        player.crawling = false;
    }

    @Override
    public void onAnimationEvent(int currentIndex) {

    }

    @Override
    public void onMessage(int trackIndex, float time, String score) {
    }

    @Override
    protected void render(PolygonSpriteBatch polyBatch, Position position) {

    }

    @Override
    public void interactWith(SurfaceProbe prevState) {
        if (player.bodyVelocity.x != 0) {
            player.setAnimation((player.bodyVelocity.x * player.state > 0) ? animCrawlForward : animCrawlBackward, false, -1);
        } else {
            player.setAnimation(animIdle, false, -1);
        }
        // A zero mask and zero category mean the body fixture collides with nothing while ducking.
        Filter fl = new Filter();
        fl.maskBits = 0;
        fl.categoryBits = 0;
        player.bodyFixture.setFilterData(fl);
    }

    @Override
    public boolean canMoveTo(float newX, float newY) {
        return false;
    }

    @Override
    protected boolean canEnterState(int type) {
        // Types 1, 2 and 3 are accepted; every other type is refused.
        switch (type) {
            case 1:
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    @Override
    public boolean onOverlap(SurfaceProbe prevState) {
        // The default filter is restored only for these three states; for any other state this
        // returns false and the empty filter stays.
        if (prevState.stateId == 1 || prevState.stateId == 7 || prevState.stateId == 10) {
            player.bodyFixture.setFilterData(ActorUtil.defaultFilter);
            return true;
        }
        return false;
    }
}
