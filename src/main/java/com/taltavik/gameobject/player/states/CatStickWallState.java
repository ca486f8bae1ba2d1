package com.taltavik.gameobject.player.states;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameobject.player.cat.CatPet;
import com.taltavik.gameplay.Position;
import com.taltavik.player.state.SurfaceProbe;

/**
 * The cat stuck to the wall it jumped against, facing it. Vertical aim climbs up or down the
 * wall; actions 1 to 3 jump off (GameActor), action 4 lets go, and so does running out of wall.
 */
public class CatStickWallState extends SurfaceProbe {
    public static final int stickWallAnim = AnimRegistry.getAnimationId("stickWall");
    public static final int climbWallAnim = AnimRegistry.getAnimationId("climbWall");
    /** Climbing speed in metres per second at full aim. */
    public static final float CLIMB_SPEED = 1.5f;

    private final CatPet cat;

    public CatStickWallState(CatPet cat) {
        super(17, cat.player);
        this.cat = cat;
        this.name = "CatStateStickWall";
    }

    @Override
    public void interactWith(SurfaceProbe previous) {
        // the air time of the jump that led here is over
        this.cat.airTime = 0;
        // Without gravity, and with no speed left over, the cat hangs where it touched.
        this.cat.physicsBody.setGravityScale(0);
        this.cat.physicsBody.setLinearVelocity(0, 0);
        // wallSide is 1 for a wall on the right, so the cat faces the wall.
        this.cat.setFacing(this.cat.wallSide);
        this.cat.setAnimation(stickWallAnim, false, -1);
    }

    @Override
    public void update() {
        // clinging to a wall is not a fall
        this.cat.airTime = 0;
        if (this.cat.wallFixture == null) {
            // Running out of wall is a fall, not a jump; active false tells the air state which
            // one.
            this.cat.airState.active = false;
            this.cat.changeState(this.cat.airState);
            return;
        }
        // y grows downward, so aiming up climbs with a negative velocity
        this.cat.physicsBody.setLinearVelocity(0, -this.cat.aimY * CLIMB_SPEED);
        this.cat.setAnimation(this.cat.aimY != 0 ? climbWallAnim : stickWallAnim, false, -1);
    }

    @Override
    public void onAnimationEvent(int animationId) {
    }

    @Override
    public void onMessage(int animationId, float time, String eventName) {
    }

    @Override
    protected void render(PolygonSpriteBatch batch, Position camera) {
    }

    @Override
    public boolean canMoveTo(float x, float y) {
        return false;
    }

    @Override
    public Position getPosition() {
        return this.cat.position;
    }

    @Override
    protected boolean canEnterState(int action) {
        // Action 4 drops the cat as a fall. Action 5 is accepted and does nothing. Every other
        // action is refused.
        if (action == 4) {
            this.cat.airState.active = false;
            this.cat.changeState(this.cat.airState);
            return true;
        }
        return action == 5;
    }

    @Override
    public boolean onOverlap(SurfaceProbe next) {
        // Touching ground while stuck does not end the cling.
        if (next == this.cat.walkState || next == this.cat.standState) {
            return false;
        }
        // Any other state gets gravity back, since interactWith turned it off.
        this.cat.physicsBody.setGravityScale(1);
        return true;
    }
}
