/*
 * Runs a laser emitter that casts a Box2D ray each update from its start point to its end point,
 * in physics units of one hundredth of a world unit. It cuts the beam at the nearest fixture whose
 * category bits match the ray mask, then rebuilds a four-vertex beam mesh from a rotated
 * rectangle. Without "actorAttributes", a hit fixture that also matches the trigger mask sends a
 * "die" action to the entity that owns it. With "actorAttributes", `onStart` casts the ray instead
 * and flips a switch state that queues one column of actions or the other. Optional on and off
 * times cycle the beam in `onStart`. As a `MovableTarget`, it accepts the velocity and rotation
 * that `update` applies before each cast.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.SoundEffect;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MovableTarget;
import com.taltavik.gameobject.TimedMover;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.gameplay.Position;
import com.taltavik.d.switches.ActionManager;
import com.taltavik.d.switches.BaseSwitch;
import com.taltavik.d.switches.GameAction;
import com.taltavik.laser.Snail;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.player.state.Player;

import org.json.JSONObject;

public class Laser extends GameObject implements RayCastCallback, MovableTarget {

    /**
     * Each sprite is static and shared by all lasers; the constructor loads the whole set only
     * while `laserTexture` is null.
     */
    static Sprite bulbTexture;
    static Sprite capTexture;
    static Sprite switchCapTexture;
    static Sprite bodyTexture;
    static Sprite bodySwitchTexture;
    static Sprite bodySwitch2Texture;
    static Sprite switchTexture;
    static Sprite switch2Texture;
    static Sprite switchCap2Texture;
    private static SoundEffect switchSound;

    static Sprite laserTexture;
    float angularVelocity;
    boolean rayHit;

    /**
     * `hitFixture` and `hitFraction` hold the nearest qualifying hit of the current cast;
     * `blockingFixture` keeps the last trigger-mask hit and is cleared when nothing triggers.
     */
    private Fixture hitFixture, blockingFixture;
    private float hitFraction;
    Position sourceOffset, targetOffset, startPos, endPos;
    private float laserLength, initialLength;
    float capOffset;
    Vector2 rayOrigin, rayStart, rayEnd, rayDirection;
    GameContext world;
    Player player;
    GameAction[][] actors;
    private boolean hasActorAttributes;
    boolean switchedOn;
    TimedMover[] controllers;
    /**
     * Set only when both "onTime" and "offTime" are given; `onStart` and `applyAction` skip
     * cycling while it is null.
     */
    protected int[] timing; // off, on, current tick

    Polygon bounds;
    float centerX, centerY;
    PolygonMesh beamMesh;
    Sprite capTextureCurrent;

    float halfCapWidth;
    float halfBodyWidth;
    boolean beamOn;
    boolean initiallyOn;
    private Fixture playerFixture;
    private short rayCollisionMask, triggerMask;

    /**
     * Construct a laser prop object
     * @param name arbitrary string to identify this object.
     * @param offset position offset for laser source
     * @param startPos offset for laser start relative to object origin
     * @param endPos offset for laser end
     * @param attributes hash containing switch attributes as per BaseSwitch description
     * @param world main game world
     */
    public Laser(String name, Position offset, Position startPos, Position endPos, Dictionary<String, String> attributes, GameContext world) {
        typeId = 14;

        this.name = name;
        this.position = offset;
        // The copies keep the unclipped offsets for `updateEndpoints`. `startPos` and `endPos` are
        // the passed objects themselves, and `update` overwrites them with the clipped beam ends.
        this.sourceOffset = new Position(startPos);
        this.targetOffset = new Position(endPos);

        this.startPos = startPos;
        this.endPos = endPos;
        laserLength = GeometryUtils.distanceBetween(startPos, endPos);
        initialLength = laserLength;

        if (laserTexture == null) {
            laserTexture = new Sprite("customProps/laser/laser.png", world.loader);
            bulbTexture = new Sprite("customProps/laser/laserBulb.png", world.loader);
            capTexture = new Sprite("customProps/laser/laserCap.png", world.loader);
            switchCapTexture = new Sprite("customProps/laser/laserSwitchCap.png", world.loader);
            bodyTexture = new Sprite("customProps/laser/laserBody.png", world.loader);
            bodySwitchTexture = new Sprite("customProps/laser/laserBodySwitch.png", world.loader);
            bodySwitch2Texture = new Sprite("customProps/laser/laserBodySwitch2.png", world.loader);
            switchTexture = new Sprite("customProps/laser/laserSwitch.png", world.loader);
            switch2Texture = new Sprite("customProps/laser/laserSwitch2.png", world.loader);
            switchCap2Texture = new Sprite("customProps/laser/laserSwitchCap2.png", world.loader);
        }

        capOffset = bodyTexture.getHeight() - 5;
        rayOrigin = new Vector2();
        rayStart = new Vector2(startPos.x + offset.x, startPos.y + offset.y);
        // Converts world units to physics units: start offset (0, 0) at offset (500, 200) becomes
        // (5, 2).
        rayStart = GeometryUtils.scale(rayStart, 0.01f);
        rayEnd = new Vector2(endPos.x + offset.x, endPos.y + offset.y);
        rayEnd = GeometryUtils.scale(rayEnd, 0.01f);
        rayDirection = rayEnd.cpy().sub(rayStart);

        setActive(true);

        this.world = world;
        player = world.levelManager.player;

        try {
            if (attributes.containsKey("actorAttributes")) {
                actors = BaseSwitch.parseAttributeGrid(attributes, this, world);
                hasActorAttributes = true;
                switchedOn = false;
            } else {
                // default player damage
                JSONObject object = new JSONObject("{\"Player\":\"die\"}");
                GameAction[][] actor = new GameAction[1][1];
                actors = actor;
                actors[0][0] = new GameAction(0, world.findObject("Player"), this, object);
                hasActorAttributes = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // A row whose first action targets a `MovableTarget` and has a "direction" parameter is
        // wrapped in a `TimedMover`. Both columns of that row are redirected to the mover, so such
        // rows need at least two actions.
        controllers = new TimedMover[actors.length];
        for (int i = 0; i < controllers.length; i++) {
            if (actors[i][0].target instanceof MovableTarget && actors[i][0].params != null && actors[i][0].params.has("direction")) {
                controllers[i] = new TimedMover((MovableTarget)actors[i][0].target, attributes);
                actors[i][0].target = actors[i][1].target = controllers[i];
            }
        }

        minX = offset.x + startPos.x;
        minY = offset.y + startPos.y;

        maxX = offset.x + endPos.x;
        maxY = offset.y + endPos.y;
        // The swaps keep min at or below max whatever the beam direction is.
        if (minX > maxX) {float tmp = minX; minX = maxX; maxX = tmp;}
        if (minY > maxY) {float tmp = minY; minY = maxY; maxY = tmp;}

        int onTime = Integer.parseInt(attributes.getOrDefault("onTime", "-1"));
        int offTime = Integer.parseInt(attributes.getOrDefault("offTime", "-1"));

        // [0] offTime, [1] onTime, [2] current tick, all in 16 ms steps
        if (onTime != -1 && offTime != -1) {
            // Integer division into 16 ms ticks: onTime 1600 and offTime 800 give {-50, 99, -50},
            // and the count starts in the off part.
            timing = new int[] { -offTime / 16, onTime / 16 - 1, -offTime / 16 };
        }

        float buffer = laserTexture.getWidth() * 0.5f;
        // The rectangle is centred on the origin, one laser texture wide and `laserLength` long
        // along y, so rotating it lines it up with the beam.
        float[] corners = new float[] { -buffer, -laserLength / 2, -buffer, laserLength / 2,  buffer, laserLength / 2,  buffer, -laserLength / 2};

        bounds = new Polygon(corners);
        bounds.setRotation(-(float)GeometryUtils.angleFromTo(startPos, endPos) + 90);
        // Offset is added and then taken away again, so this is just the midpoint of `startPos`
        // and `endPos` relative to the position: start (0, 0) and end (0, 400) give (0, 200).
        centerX = (startPos.x + offset.x + (endPos.x + offset.x)) * 0.5f - offset.x;
        centerY = (startPos.y + offset.y + (endPos.y + offset.y)) * 0.5f - offset.y;
        bounds.setPosition(centerX, centerY);

        corners = bounds.getTransformedVertices();

        beamMesh = new PolygonMesh(
                new float[] {
                        0, 0,  Color.toFloatBits(255,255, 255,255), 0f, 0f,
                        0, 0,  Color.toFloatBits(255,255, 255,255), 0f, 1f,
                        0, 0,  Color.toFloatBits(255,255, 255,255), 1f, 1f,
                        0, 0,  Color.toFloatBits(255,255, 255,255), 1f, 0f,
                },
                new short[] {
                        0, 1, 2, 0, 2, 3
                },
                hasActorAttributes ? switchTexture : laserTexture);

        // Transformed corners become mesh vertices relative to `position`, which `draw` adds back.
        beamMesh.setVertexX(0, corners[0]);
        beamMesh.setVertexY(0, corners[1]);

        beamMesh.setVertexX(1, corners[2]);
        beamMesh.setVertexY(1, corners[3]);

        beamMesh.setVertexX(2, corners[4]);
        beamMesh.setVertexY(2, corners[5]);

        beamMesh.setVertexX(3, corners[6]);
        beamMesh.setVertexY(3, corners[7]);

        capTextureCurrent = hasActorAttributes ? switchCapTexture : capTexture;

        halfCapWidth = capTextureCurrent.getWidth() / 2;
        halfBodyWidth = bodyTexture.getWidth() / 2;

        initiallyOn = Boolean.parseBoolean(attributes.getOrDefault("isOn", "true"));
        beamOn = initiallyOn;

        playerFixture = player.snailPet.hardShellFixture;
        // `rayCollisionMask` selects the fixture categories that stop the beam; a hit also has to
        // share a bit with `triggerMask` to damage or switch.
        rayCollisionMask = 1051;
        triggerMask = 1033;

        saveState();

    }

    private void setActive(boolean active) {
        beamOn = active;
        // Clearing the blocker means the next cast decides it again.
        blockingFixture = null;
    }

    private void setSwitchState(boolean on) {
        // Acts only on a change, so repeated casts with the same result queue no actions.
        // Switching on queues column 1 of every row and switching off queues column 0.
        if (switchedOn != on) {
            if (on) {
                for (int i = 0; i < actors.length; i++) {
                    ActionManager.addAction(actors[i][1]);
                }

                beamMesh.texture = switch2Texture;
                capTextureCurrent = switchCap2Texture;

                // The sound plays only if a corner of the bounding box is inside the camera view.
                if (CameraManager.containsPoint(minX, minY) || CameraManager.containsPoint(maxX, minY) || CameraManager.containsPoint(minX, maxY) || CameraManager.containsPoint(maxX, maxY)) {
                    switchSound.play(false);
                }
            } else {
                for (int i = 0; i < actors.length; i++) {
                    ActionManager.addAction(actors[i][0]);
                }

                beamMesh.texture = switchTexture;
                capTextureCurrent = switchCapTexture;
            }

            switchedOn = on;
        }
    }

    public static void unloadResources() {
        // `switchSound` is assigned only here, so `setSwitchState` needs this to have run before a
        // laser first switches on. Nulling the textures makes the next constructor reload them.
        switchSound = SoundEffect.create(1.0f, "audio/sound/laserSwitch").load();
        laserTexture = null;
        bulbTexture = null;
        capTexture = null;
        switchCapTexture = null;
        bodyTexture = null;
        bodySwitchTexture = null;
        bodySwitch2Texture = null;
        switchTexture = null;
        switch2Texture = null;
        switchCap2Texture = null;
    }

    private void updateEndpoints() {
        float sx, sy, ex, ey;
        // Rotates the original offsets about the origin by `rotation`, adds `position`, and scales
        // to physics units; every change to position or rotation has to be followed by this call.
        sx = GeometryUtils.offsetPoint(0, 0, sourceOffset.x, sourceOffset.y, rotation);
        sy = GeometryUtils.offsetPointRotated(0, 0, sourceOffset.x, sourceOffset.y, rotation);

        ex = GeometryUtils.offsetPoint(0, 0, targetOffset.x, targetOffset.y, rotation);
        ey = GeometryUtils.offsetPointRotated(0, 0, targetOffset.x, targetOffset.y, rotation);

        rayStart.x = sx + position.x;
        rayStart.y = sy + position.y;
        rayStart.x *= 0.01f;
        rayStart.y *= 0.01f;

        rayEnd.x = position.x + ex;
        rayEnd.y = position.y + ey;
        rayEnd.x *= 0.01f;
        rayEnd.y *= 0.01f;
        rayDirection = rayEnd.cpy().sub(rayStart);
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Box2D may report fixtures in any order. Returning the fraction of a qualifying closer
        // hit clips the ray there, while returning 1 continues without clipping, so `hitFraction`
        // ends as the nearest qualifying hit.
        if (fraction < hitFraction && (fixture.getFilterData().categoryBits & rayCollisionMask) != 0) {
            hitFixture = fixture;
            hitFraction = fraction;
        } else {
            fraction = 1.0f;
        }
        return fraction;
    }

    @Override public void update() {
        if (beamOn) {
            // update endpoints
            if (offset != null || angularVelocity != 0) {
                // `offset` holds the per-update velocity from `setVelocity` and is null when
                // stopped.
                if (offset != null) {
                    position.x += offset.x;
                    position.y += offset.y;
                }

                rotation += angularVelocity;
                updateEndpoints();
            }

            // eval raycast
            hitFixture = null;
            // Reset to 1 so that any qualifying fixture counts as nearer; `rayOrigin` is reused to
            // hold the ray's end point.
            hitFraction = 1.0f;
            rayOrigin.x = rayStart.x;
            rayOrigin.y = rayStart.y;
            world.physicsWorld.rayCast(this, rayStart, rayOrigin.add(rayDirection));

            if (hitFixture == null || (hitFixture.getFilterData().categoryBits & triggerMask) == 0) {
                if (blockingFixture != null) {
                    blockingFixture = null;
                }
            } else {
                // The entity that owns the fixture becomes the action target, except for a
                // `Snail`. The action is queued again on every update the hit lasts.
                if (beamOn && !hasActorAttributes) {
                    PhysicsEntity hit = world.levelManager.player.stateForFixture(hitFixture);
                    if (hit != null && !(hit instanceof Snail)) {
                        actors[0][0].target = hit;
                        try {
                            if (hit == world.levelManager.player) {
                                actors[0][0].params.put("animation", "dieForward");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ActionManager.addAction(actors[0][0]);
                    }
                }

                blockingFixture = hitFixture;
            }

            rayOrigin.x = rayDirection.x;
            rayOrigin.y = rayDirection.y;
            // After the raycast, rayOrigin becomes the visible beam vector: the beam's direction,
            // clipped to hitFraction of laserLength. laserLength is in world units, hence the 0.01.
            rayOrigin.nor().scl(laserLength * hitFraction * 0.01f);

            // Back to world units and then relative to `position`, matching the constructor's
            // form: rayStart (5, 2) at position (500, 200) gives startPos (0, 0).
            startPos.x = rayStart.x * 100.0f;
            startPos.y = rayStart.y * 100.0f;

            endPos.x = (rayStart.x + rayOrigin.x) * 100.0f;
            endPos.y = (rayStart.y + rayOrigin.y) * 100.0f;

            startPos.x -= position.x;
            startPos.y -= position.y;

            endPos.x -= position.x;
            endPos.y -= position.y;

            // The rectangle shrinks to the visible length: with `laserLength` 400 and a hit at
            // 0.25, the half length is 50 and the beam is 100 long. Indices 1, 3, 5 and 7 are the
            // y values of the unrotated corners.
            float halflength = laserLength * hitFraction * 0.5f;
            bounds.getVertices()[1] =  -halflength;
            bounds.getVertices()[3] =  halflength;
            bounds.getVertices()[5] =  halflength;
            bounds.getVertices()[7] =  -halflength;

            bounds.setRotation((float) (-GeometryUtils.angleFromTo(startPos, endPos) + 90));
            centerX = (startPos.x + position.x + (endPos.x + position.x)) * 0.5f - position.x;
            centerY = (startPos.y + position.y + (endPos.y + position.y)) * 0.5f - position.y;
            bounds.setPosition(centerX, centerY);

            float[] corners = bounds.getTransformedVertices();
            beamMesh.setVertexX(0, corners[0]);
            beamMesh.setVertexY(0, corners[1]);
            beamMesh.setVertexX(1, corners[2]);
            beamMesh.setVertexY(1, corners[3]);
            beamMesh.setVertexX(2, corners[4]);
            beamMesh.setVertexY(2, corners[5]);
            beamMesh.setVertexX(3, corners[6]);
            beamMesh.setVertexY(3, corners[7]);
        }
    }

    @Override public void draw(PolygonSpriteBatch spriteBatch, Position cameraPosition) {
        // The negated sine and cosine move the cap 15 units and the body `capOffset` units along
        // the beam axis from `endPos` and `startPos`.
        float rot = 180 - bounds.getRotation();
        float rotSin = -GeometryUtils.sinDeg(rot);
        float rotCos = -GeometryUtils.cosDeg(rot);

        if (beamOn) {
            beamMesh.draw(spriteBatch,position.x - cameraPosition.x, position.y - cameraPosition.y, 0, 0, 1, 1,255,255,255,255);
            Sprite.draw(spriteBatch, capTextureCurrent, endPos.x + position.x - cameraPosition.x - halfCapWidth + 15 * rotSin,
                    endPos.y + position.y - cameraPosition.y + 15 * rotCos,
                    halfCapWidth, 0, rot, 1, 1);
        }

        // The body is drawn even while the beam is off; the cap is drawn only while it is on.
        if (hasActorAttributes) {
            Sprite.draw(spriteBatch, switchedOn ? bodySwitch2Texture : bodySwitchTexture,
                    startPos.x + position.x - cameraPosition.x - halfBodyWidth + capOffset * rotSin,
                    startPos.y + position.y - cameraPosition.y + capOffset * rotCos,
                    halfBodyWidth, 0, rot, 1, 1);
        } else {
            Sprite.draw(spriteBatch, bodyTexture,
                    startPos.x + position.x - cameraPosition.x - halfBodyWidth + capOffset * rotSin,
                    startPos.y + position.y - cameraPosition.y + capOffset * rotCos,
                    halfBodyWidth, 0, rot, 1, 1);
        }
    }

    @Override public boolean applyAction(GameAction gameAction) {
        if (gameAction.params != null) {
            if (gameAction.params.has("activate")) {
                setActive(gameAction.params.optBoolean("activate"));
            }
            if (timing != null) {
                // Missing values fall back to the current timing converted back to milliseconds.
                // The off length round-trips unchanged, while the on length is stored as on/16
                // with no minus one.
                int on = gameAction.params.optInt("onTime", timing[1] * 16);
                int off = gameAction.params.optInt("offTime", -timing[0] * 16);

                timing[0] = -off / 16;
                timing[1] = on / 16;
            }
        }

        return true;
    }

    @Override public void onStart() {
        // Each `TimedMover` advances once per `onStart`, before the switch or timing logic runs.
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                controllers[i].update();
            }
        }

        // Switch mode casts its own ray here and ignores the timing cycle; `setSwitchState` fires
        // actions only when the hit result changes.
        if (hasActorAttributes) {
            rayOrigin.x = rayStart.x;
            rayOrigin.y = rayStart.y;
            rayHit = false;
            hitFraction = 1.0f;
            hitFixture = null;

            world.physicsWorld.rayCast(this, rayStart, rayOrigin.add(rayDirection)); // perform raycast along the beam

            rayHit = false;
            if (hitFixture != null && (hitFixture.getFilterData().categoryBits & triggerMask) != 0) {
                rayHit = true;
            }

            setSwitchState(rayHit);
        } else if (timing != null) {
            // With {-50, 99, -50} the beam is off while the count is negative and on from 0. Once
            // the count passes 99 it goes back to -50.
            timing[2]++;
            boolean state = timing[2] >= 0;
            if (beamOn != state) {
                setActive(state);
            }
            if (timing[2] > timing[1]) {
                timing[2] = timing[0];
            }
        }
    }

    @Override public void onActivate() { }

    @Override public void stepRotation(float angle) {
        angularVelocity = angle;
    }

    @Override public void translate(float x, float y) {
        super.translate(x, y);
        updateEndpoints();
    }

    @Override public void attach(GameContext world) {
        super.attach(world);
    }

    @Override public float getX() {
        return position.x;
    }

    @Override public float getY() {
        return position.y;
    }

    @Override public void setMoving(boolean moving) {

    }

    @Override public void rotate(float angle) {
        rotation = angle;
    }

    @Override public void setVelocity(float vx, float vy) {
        // A zero velocity clears `offset`, so `update` stops moving the laser unless
        // `angularVelocity` is nonzero.
        if (vx == 0 && vy == 0) {
            offset = null;
        } else {
            offset = new Position(vx, vy);
        }
    }

    @Override public float getRotation() {
        return rotation;
    }

    @Override public void onPause() {
        // Only ever widens the box, by `laserLength` around the position, so the box covers
        // anywhere a moving or turning beam can reach.
        minX = Math.min(minX, position.x - laserLength);
        minY = Math.min(minY, position.y - laserLength);
        maxX = Math.max(maxX, position.x + laserLength);
        maxY = Math.max(maxY, position.y + laserLength);
    }

    @Override protected boolean followParent() {
        // Endpoints are recomputed only when the parent actually moved the laser.
        if (super.followParent()) {
            updateEndpoints();
            return true;
        }
        return false;
    }

    @Override public void reset() {
        // Runs after `super.reset` so that the endpoints follow the restored position and
        // rotation, then restores the initial beam state.
        super.reset();
        updateEndpoints();
        setActive(initiallyOn);
    }

    @Override protected void lateUpdate() {
        // Refreshes the ray from the current position before `update` casts it.
        updateEndpoints();
        update();
    }
}
