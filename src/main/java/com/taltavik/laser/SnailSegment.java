/*
 * Snail body segment that keeps its Box2D body against surfaces by casting short rays, acting as
 * its own ray callback. castRays turns the body to match a surface hit by the active side ray;
 * otherwise it takes a push direction from a middle or crosswise ray. update applies a small force
 * along the body's local up axis and, while the owner is not moving, turns off gravity and follows
 * the head. setActiveSide runs update and then pushes the body along that direction.
 */
package com.taltavik.laser;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;

public class SnailSegment extends PhysicsEntity implements RayCastCallback
{
    public float fraction;
    public Vector2 hitPoint;
    public Vector2 hitNormal;

    public Fixture hitFixture;
    public Fixture fixture;
    float angle;
    int activeSide;
    float pushStrength = 2.0f;
    private int beamSide;
    private SnailBody owner;
    private Vector2 pushDirection;
    Polygon rayPolygon;

    public SnailSegment(SnailBody owner,Body body,Shape shape, int side)
    {
        // The fixture is created on the given body with density 0.1 and the laser filter; position
        // is filled in only by update.
        fixture = body.createFixture(shape,0.1f);
        fixture.setFilterData(ActorUtil.laserFilter);
        fixture.setRestitution(0.0f);
        this.body = body;

        beamSide = side;
        this.owner = owner;

        pushDirection = new Vector2(1,0);

        position = new Position();
        rayPolygon = new Polygon();
        // Ray endpoints in physics units relative to the body: p1 to p2 run outward along local X
        // on this segment's side, p3 to p4 run along local Y through the centre, and p5 to p6
        // cross at height 0.08 from this side to the other.
        rayPolygon.setVertices(new float[] {
                side * 0.08f, 0,
                side * 2 * 0.08f, 0,
                0, 0.04f,
                0, 0.12f,
                side * 2 * 0.04f, 0.08f,
                side * -2 * 0.04f, 0.08f
        });
    }


    public static float normalizeAngle(float angle)
    {
        // Wraps by a single turn only, so 370 becomes 10 but 550 becomes 190.
        if (angle > 180) angle -= 360;
        else if(angle < -180) angle += 360;
        return angle;
    }

    private void castRays()
    {
        Vector2 pos = body.getPosition();

        rayPolygon.setPosition(pos.x,pos.y);
        rayPolygon.setRotation(body.getAngle() * 57.29578f);
        float[] vertices = rayPolygon.getTransformedVertices();

        clearHit();
        // The side ray is cast only by a side segment whose side is the active one; otherwise
        // hitFixture stays null from clearHit.
        if (beamSide != 0 && beamSide == activeSide)
            owner.world.physicsWorld.rayCast(this,
                    vertices[0], vertices[1], //p1 side
                    vertices[2], vertices[3]); //p2 side

        if (hitFixture != null)
        {
            float rotation = -body.getAngle() * 57.29578f;
            float nRotation = normalizeAngle(rotation);
            float diff = rotation - nRotation;
            // Surface angle taken from the hit normal and folded into -90..89, so normals facing
            // opposite ways give the same line.
            angle = -hitNormal.angle() +90.0f;

            if (angle > 89)
                angle -= 180;
            else if (angle < -90)
                angle += 180;
            float targetRotation = normalizeAngle(angle - nRotation);
            // The relative turn is forced positive for side 1 and negative for side -1, then
            // scaled by 1 - fraction so nearer hits turn further: a target of 40 at fraction 0.25
            // from rotation 10 gives 40.
            if (beamSide == 1 && targetRotation < 0)
                targetRotation += 180;
            else if(beamSide == -1 && targetRotation > 0)
                targetRotation -= 180;
            angle = targetRotation * (1-fraction) + nRotation;
            angle = normalizeAngle(angle);
            // diff is the whole turn removed by normalising, 0 or 360, and is added back after the
            // blend.
            angle += Math.abs(diff);

            body.setTransform(body.getPosition(),-angle * 0.017453292f);
        }
        else
        {
            if (beamSide == activeSide) owner.lastMoveDir = 0;
            lastHitFixture = null;

            clearHit();
            owner.world.physicsWorld.rayCast(this,
                    vertices[4], vertices[5], //p3 middle
                    vertices[6], vertices[7]); //p4 middle

            if (hitFixture != null)
            {
                // The push direction is the hit normal turned 90 degrees counter-clockwise, so a
                // normal of (0,1) gives (-1,0).
                pushDirection.set(-hitNormal.y,hitNormal.x);
                lastHitFixture = hitFixture;
            }
            else if (beamSide != 0)
            {
                clearHit();
                owner.world.physicsWorld.rayCast(this,
                        vertices[8], vertices[9], //p5 side
                        vertices[10], vertices[11]); //p6 side

                if (hitFixture != null)
                    pushDirection.set(-hitNormal.y,hitNormal.x);
            }
        }
    }

    private Fixture lastHitFixture;

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal,
                                  float fraction)
    {
        // Box2D callback results: -1 skips fixtures with category bit 0x1 or 0x40, 0 ends the cast
        // after a category-512 fixture sends the snail to its death state, and returning the
        // fraction keeps only closer hits.
        if ((fixture.getFilterData().categoryBits & 0x41) != 0)
            return -1;

        if (fixture.getFilterData().categoryBits == 512)
        {
            owner.snail.changeState(owner.snail.deathState);
            return 0;
        }

        hitFixture = fixture;
        // Box2D hands every report the same two vectors, so they are copied before a later report
        // overwrites them.
        hitPoint = point.cpy();
        hitNormal = normal.cpy();
        this.fraction = fraction;
        return fraction;
    }

    @Override
    public void update()
    {
        castRays();

        angle = body.getAngle();
        // -sin(π - a) equals -sin(a), so this is a 0.1 force along the body's local +Y axis.
        body.applyForceToCenter((float)-Math.sin(Math.PI - angle) * 0.1f, (float)Math.cos(angle) * 0.1f,true);
        angle *= 57.29578f;

        // When the owner is not moving, gravity is off and the segment copies the velocity of the
        // body the head's ray last hit, or stops if the head hit nothing.
        if (owner.moveDir == 0)
        {
            body.setGravityScale(0);
            Vector2 headPos = new Vector2(0,0);
            if (owner.head.hitFixture != null)
                headPos = owner.head.hitFixture.getBody().getLinearVelocity();

            body.setLinearVelocity(headPos.x,headPos.y);
        }
        else
            body.setGravityScale(1);

        position.x = body.getPosition().x * 100.0f;
        position.y = body.getPosition().y * 100.0f;
    }

    @Override public void draw(PolygonSpriteBatch polyBatch, Position cameraPos) { }

    @Override public void onBeginContact(Contact contact, Fixture thisFixture, Fixture otherFixture) { }

    public void setActiveSide(int key)
    {
        activeSide = key;
        update();
        // Key 1 pushes along pushDirection and -1 against it at speed 2, but only when update's
        // ray casts found a surface.
        if (hitFixture != null)
        {
            if (key == 1)
                body.setLinearVelocity(pushDirection.x * pushStrength,pushDirection.y * pushStrength);
            else if (key == -1)
                body.setLinearVelocity(-pushDirection.x * pushStrength,-pushDirection.y * pushStrength);
        }
    }

    @Override
    public void onPause()
    {
        // The bounds become a 30 by 30 pixel box around the position.
        minX = position.x - 15;
        minY = position.y - 15;
        maxX = position.x + 15;
        maxY = position.y + 15;
    }

    public void clearHit()
    {
        hitFixture = null;
        hitPoint = null;
        hitNormal = null;
        // A fraction of 1 stands for the full ray length, the same as no hit.
        fraction = 1;
    }
}
