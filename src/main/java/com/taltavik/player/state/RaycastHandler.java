package com.taltavik.player.state;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

class RaycastHandler implements RayCastCallback {
    /** Point where ray hits fixture */
    Vector2 hitPoint;
    /** Hit fixture */
    Fixture hitFixture;
    /** Distance fraction from origin to hit */
    public float hitFraction;

    private short ignoreMask = -16962;

    public RaycastHandler() { reset(); }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {

        // Fixtures outside the mask and sensor fixtures return -1, which lets the ray pass through
        // them and go on without giving up the nearest hit so far.
        if ((fixture.getFilterData().categoryBits & ignoreMask) == 0 || fixture.isSensor()) {
            fraction = -1;
        } else {
            hitPoint = point.cpy();
            hitFixture = fixture;
            hitFraction = fraction;
        }

        return fraction;
    }

    public void reset() {
        hitPoint = null;
        // A fraction of 1 with a null point means nothing was hit.
        hitFraction = 1;
        hitFixture = null;
    }
}
