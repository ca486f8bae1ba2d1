/*
 * Models one column of acid falling from an AcidTrap. Each fall call casts a ray from the column's
 * top to its bottom through the physics world. A player-owned entity struck by the ray gets a die
 * action, and another surface stops the column and shows gas at the hit point. Otherwise the
 * column grows by speed. Once finished is set, the top follows the bottom down, and fall returns
 * true when the column has closed up.
 */
package com.taltavik.portal.acid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.SoundFader;
import com.taltavik.laser.Snail;
import com.taltavik.d.switches.ActionManager;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

import org.json.JSONException;

public class AcidDrop implements RayCastCallback {

    Position position;
    PolygonMesh mesh;

    Rectangle bounds;
    float startY;
    float hitY;
    /**
     * Pixels the column's end moves per fall call, and also the texture V scroll of speed/100
     * (0.07).
     */
    float speed = 7f;

    private static SoundEffect dropSound;

    GameContext world;
    GameAction damageInfo;
    /**
     * -5 has every bit set except 0x0004, so fixtures whose only category is 0x0004 are ignored by
     * the ray.
     */
    private short hitMask;
    boolean landed;
    boolean finished;
    SoundFader loopSound;

    public AcidDrop(AcidTrap trap, GameContext world) {
        this.world = world;

        try {
            // A JSONException is only printed, which leaves damageInfo null.
            this.damageInfo = new GameAction(0, null, trap, "{\"Player\":\"die\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.hitMask = -5;
        // dropSound is static, so loadSound must run before any drop is built.
        this.loopSound = new SoundFader(trap, dropSound, 640);
    }

    public static void loadSound() {
        dropSound = SoundEffect.create(1.0f, "audio/sound/acid").load();
    }

    /**
     * Looks up the player-side PhysicsEntity for the fixture and queues the shared die action on
     * it. Snails are excluded, and each hit reuses the same action with a new target.
     */
    private boolean hitFixture(Fixture fixture) {
        boolean hit = false;

        if (fixture != null) {
            PhysicsEntity entity = this.world.levelManager.player.stateForFixture(fixture);
            if (entity != null && !(entity instanceof Snail)) {
                this.damageInfo.target = entity;
                ActionManager.addAction(this.damageInfo);
                hit = true;
            }

        }

        return hit;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Returning 1 skips the fixture. Returning 0 ends the ray on a victim. Returning the
        // fraction clips the ray, so the nearest surface ends up in hitY (converted back to
        // pixels).
        if ((fixture.getFilterData().categoryBits & this.hitMask) == 0) {
            fraction = 1.0F;
        } else if (this.hitFixture(fixture)) {
            fraction = 0.0F;
        } else {
            this.hitY = point.y * 100.0F;
        }

        return fraction;
    }

    public void draw(PolygonSpriteBatch pSBatch, Position cameraPos) {


        this.mesh.draw(pSBatch, this.position.x - cameraPos.x, this.position.y - cameraPos.y, 0.0F, 0.0F, 1.0F, 1.0F, 255, 255, 255, 255);

        // A finished column shows a flipped cap at its rising top.
        if (this.finished) {
            AcidTrap.drawFlippedCap(pSBatch, this.position.x - cameraPos.x, this.bounds.top - cameraPos.y);
        }


        if (this.landed) {
            AcidTrap.drawCap(pSBatch, this.position.x - cameraPos.x, this.hitY - cameraPos.y);
        } else {
            AcidTrap.drawGas(pSBatch, this.position.x - cameraPos.x, this.hitY - cameraPos.y);
        }
    }

    /**
     * hitY starts at the current bottom, so landed is true only when the ray reported no surface
     * this call. The bottom then moves speed past hitY, so it keeps growing or keeps reaching just
     * past the surface.
     */
    public boolean fall() {
        boolean done = true;
        float centerX = GeometryUtils.average(this.bounds.left * 0.01F, this.bounds.right * 0.01F);
        this.hitY = this.bounds.bottom;
        this.world.physicsWorld.rayCast(this, centerX, this.bounds.top * 0.01F, centerX, this.bounds.bottom * 0.01F);
        if (this.finished) {
            this.bounds.top += this.speed;
        }

        this.landed = this.hitY == this.bounds.bottom;
        this.bounds.bottom = this.hitY;
        this.bounds.bottom += speed;
        // Vertices 0 and 3 form the top edge and 1 and 2 the bottom edge, with y stored relative
        // to position.
        this.mesh.setVertexY(0, this.bounds.top - this.position.y);
        this.mesh.setVertexY(1, this.hitY - this.position.y);
        this.mesh.setVertexY(2, this.hitY - this.position.y);
        this.mesh.setVertexY(3, this.bounds.top - this.position.y);
        // The top V scrolls only while the column is still attached to the pipe. The bottom V
        // scrolls only while a surface was hit, which is also when the loop sound starts.
        if (!this.finished) {
            this.mesh.setV(0, this.mesh.getV(0) - this.speed / 100.0F);
            this.mesh.setV(3, this.mesh.getV(3) - this.speed / 100.0F);
        }

        if (!this.landed) {
            this.mesh.setV(1, this.mesh.getV(1) - this.speed / 100.0F);
            this.mesh.setV(2, this.mesh.getV(2) - this.speed / 100.0F);
            if (!this.loopSound.playing) {
                this.loopSound.start(1.0F, true);
            }
        }

        // Done once the rising top reaches the bottom. While finished is unset the top does not
        // move, so this normally stays false.
        if (this.bounds.top >= this.hitY) {
            this.loopSound.stop(true);
        } else {
            done = false;
        }

        return done;
    }

    public void stopSound() {
        this.loopSound.stop(false);
    }

}
