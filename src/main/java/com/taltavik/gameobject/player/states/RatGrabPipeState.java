package com.taltavik.gameobject.player.states;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.ListWrapper;
import com.taltavik.gameobject.entities.pipes.Pipe;
import com.taltavik.gameplay.Position;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.SurfaceProbe;

/**
 * The rat clinging to a pipe. It moves along the pipe's course with the aim, from one segment to
 * the next, and stays on the face it grabbed: pipeSide is 4 on top of a level segment, 2 under it,
 * 1 on the right of an upright segment and 3 on its left (TouchControls maps the directions to
 * actions by it). Actions 1 to 3 jump off, action 4 lets go.
 */
public class RatGrabPipeState extends SurfaceProbe {
    public static final int pipeIdleAnim = AnimRegistry.getAnimationId("pipeIdle");
    public static final int pipeWalkAnim = AnimRegistry.getAnimationId("pipeWalk");
    /** Farthest distance, in pixels, from the rat's centre to a pipe it can grab. */
    public static final float GRAB_DISTANCE = 30.0f;
    /** Speed along the pipe in pixels per frame at full aim. */
    public static final float SPEED = 2.0f;

    public int pipeSide;

    private final GameActor rat;
    private Pipe pipe;
    private int segment;

    public RatGrabPipeState(GameActor rat) {
        super(16, rat.player);
        this.rat = rat;
        this.name = "RatStateGrabPipe";
    }

    /**
     * Looks for a pipe segment of the rat's area within GRAB_DISTANCE of the rat and keeps it as
     * the one to grab.
     */
    public boolean findPipe() {
        // The first segment in list order within reach is taken, not the nearest one.
        ListWrapper<Pipe> pipes = this.rat.player.gameContext.pipes;
        for (int p = 0; p < pipes.size(); p++) {
            Pipe candidate = pipes.get(p);
            // A pipe with fewer than two points has no segment and is skipped.
            for (int i = 0; i + 1 < candidate.points.length; i++) {
                if (distanceTo(candidate, i, this.rat.position.x, this.rat.position.y) < GRAB_DISTANCE) {
                    this.pipe = candidate;
                    this.segment = i;
                    return true;
                }
            }
        }
        return false;
    }

    private static float distanceTo(Pipe pipe, int segment, float x, float y) {
        Position a = pipe.points[segment];
        Position b = pipe.points[segment + 1];
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        // The point is projected onto the segment and clamped to its ends, while a zero-length
        // segment measures to a alone. With a = (0,0), b = (100,0) and the rat at (50,20): t = 0.5
        // and the distance is 20, which is within reach.
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
        float px = a.x + t * dx - x;
        float py = a.y + t * dy - y;
        return (float) Math.sqrt(px * px + py * py);
    }

    private boolean isLevel(int index) {
        Position a = this.pipe.points[index];
        Position b = this.pipe.points[index + 1];
        // A 45° segment counts as level.
        return Math.abs(b.x - a.x) >= Math.abs(b.y - a.y);
    }

    /**
     * Grabs the segment findPipe kept, on the face the rat is nearest to.
     */
    @Override
    public void interactWith(SurfaceProbe previous) {
        // the air time of the jump that led here is over
        this.rat.airTime = 0;
        // findPipe must have returned true before this runs; the pipe and segment come from it.
        Position a = this.pipe.points[this.segment];
        if (isLevel(this.segment)) {
            // The side is judged against point a alone; smaller y means the rat is above the pipe,
            // so it is on top.
            this.pipeSide = (this.rat.position.y <= a.y) ? 4 : 2;
        } else {
            this.pipeSide = (this.rat.position.x >= a.x) ? 1 : 3;
        }
        this.rat.physicsBody.setGravityScale(0);
        this.rat.physicsBody.setLinearVelocity(0, 0);
        // Under a pipe the skeleton is flipped upside down; on an upright segment it is turned 90°
        // toward its side.
        this.rat.animator.view.skeleton.setFlipY(this.pipeSide == 2);
        if (this.pipeSide == 1) {
            this.rat.rotation = 90;
            this.rat.setFacing(1);
        } else if (this.pipeSide == 3) {
            this.rat.rotation = -90;
            this.rat.setFacing(-1);
        } else {
            this.rat.rotation = 0;
        }
        // A zero step snaps the rat onto the face it grabbed.
        moveAlong(0);
        this.rat.setAnimation(pipeIdleAnim, false, -1);
    }

    @Override
    public void update() {
        // hanging on a pipe is not a fall
        this.rat.airTime = 0;
        // Upright segments move along y with the aim negated, matching the wall climbing.
        float aim = isLevel(this.segment) ? this.rat.aimX : -this.rat.aimY;
        // Facing follows the aim only on level segments; on upright ones the side sets it.
        if (aim != 0 && isLevel(this.segment)) {
            this.rat.setFacing(aim < 0 ? -1 : 1);
        }
        moveAlong(aim * SPEED);
        this.rat.setAnimation(aim != 0 ? pipeWalkAnim : pipeIdleAnim, false, -1);
    }

    /**
     * Moves the rat by step pixels along the current segment (x on a level one, y on an upright
     * one), passing on to the neighbouring segment at an end, and holds it against its face.
     */
    private void moveAlong(float step) {
        Position a = this.pipe.points[this.segment];
        Position b = this.pipe.points[this.segment + 1];
        boolean level = isLevel(this.segment);
        float along = (level ? this.rat.position.x : this.rat.position.y) + step;
        float from = level ? a.x : a.y;
        float to = level ? b.x : b.y;
        float low = Math.min(from, to);
        float high = Math.max(from, to);
        if (along < low || along > high) {
            // pastB is true when the rat ran off the b end, whichever way the segment points.
            boolean pastB = (along > high) == (to > from);
            int next = pastB ? this.segment + 1 : this.segment - 1;
            // The rat passes on only to a segment that exists and has the same orientation, so it
            // stops where the pipe turns between level and upright.
            if (next >= 0 && next + 1 < this.pipe.points.length && isLevel(next) == level) {
                this.segment = next;
            }
            // The clamped point is placed on the old segment's a and b; the new segment applies
            // from the next step.
            along = Math.max(low, Math.min(high, along));
        }
        float t = (to == from) ? 0 : (along - from) / (to - from);
        // The centre is held half the rat's height off a level pipe, or half its width off an
        // upright one. For a height of 40 on top of a pipe at y = 200, the centre sits at y = 180.
        float half = (level ? this.rat.worldSync.getHeight() : this.rat.worldSync.getWidth()) / 2;
        float x;
        float y;
        if (level) {
            x = along;
            y = a.y + t * (b.y - a.y) + (this.pipeSide == 4 ? -half : half);
        } else {
            x = a.x + t * (b.x - a.x) + (this.pipeSide == 1 ? half : -half);
            y = along;
        }
        this.rat.translate(x, y);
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
        return this.rat.position;
    }

    /**
     * Action 4 lets go of the pipe; 5 does nothing here. Jumps (1 to 3) are GameActor's.
     */
    @Override
    protected boolean canEnterState(int action) {
        // Letting go is a fall, not a jump.
        if (action == 4) {
            this.rat.airState.active = false;
            this.rat.changeState(this.rat.airState);
            return true;
        }
        return action == 5;
    }

    /**
     * Standing on ground does not take the rat off the pipe; anything else does, and gives it its
     * gravity and upright pose back.
     */
    @Override
    public boolean onOverlap(SurfaceProbe next) {
        if (next == this.rat.walkState || next == this.rat.standState) {
            return false;
        }
        // Undo what interactWith set: no gravity, a turned body and a flipped skeleton.
        this.rat.physicsBody.setGravityScale(1);
        this.rat.rotation = 0;
        this.rat.animator.view.skeleton.setFlipY(false);
        return true;
    }
}
