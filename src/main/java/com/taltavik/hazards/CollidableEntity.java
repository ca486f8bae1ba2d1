/*
 * Base for collidable physics entities whose overlap test widens the horizontal extents and can be
 * suspended for some frames; the default onCollide reacts to nothing, so subclasses override it.
 */
package com.taltavik.hazards;

import com.taltavik.engine.GameApp;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Rectangle;

public abstract class CollidableEntity extends com.taltavik.gameplay.PhysicsEntity
{
    public Rectangle bounds;

    public boolean oneWay;
    public boolean oneSided;
    public final int hitMargin = 20;
    public long ignoreUntil = 0;
    public String label;

    public CollidableEntity() { super(); }

    public CollidableEntity(String name)
    {
        super();
        label = name;
        ignoreUntil = 0;
    }

    public boolean overlaps(GameObject other)
    {
        // Overlaps stay off through frame ignoreUntil inclusive, so ignoreFor(10) at frame 100
        // suppresses them through frame 110.
        if (GameApp.frameCount <= ignoreUntil)
            return false;

        // Only the X test is widened by hitMargin (20) on each side; the Y test uses the exact
        // extents.
        return minX < other.maxX + hitMargin &&
                maxX > other.minX - hitMargin &&
                minY < other.maxY &&
                maxY > other.minY;
    }

    public void ignoreFor(int frames)
    {
        ignoreUntil = GameApp.frameCount + frames;
    }

    public boolean onCollide(GameObject other)
    {
        return false;
    }
}
