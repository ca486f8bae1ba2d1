/*
 * Electric beam hazard stretched between two points given relative to the actor position, drawn as
 * a textured quad with an electrode sprite at each end. The constructor builds a rotated hit
 * polygon and a draw mesh from the same four corners, and reads on and off durations, the initial
 * state and an optional bounding box from the properties. Each update moves and spins the polygon,
 * counts the active timer down and flips the state when it expires, and picks a random texture
 * strip. While on, it casts rays along both long edges to shock what they hit, and a looping sound
 * fader follows the on state.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MovableTarget;
import com.taltavik.gameobject.RayHit;
import com.taltavik.gameobject.SoundFader;
import com.taltavik.laser.Snail;
import com.taltavik.d.switches.ActionManager;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.PolygonMesh;

import java.util.Random;

import org.json.JSONObject;

public class ElectricBeam extends GameObject implements MovableTarget
{
    Polygon beamPolygon;

    /**
     * Distance between the two endpoints; startLength and endLength are each endpoint's distance
     * from the actor origin, so the quad spans from -startLength to endLength along its local Y
     * axis.
     */
    float length;
    float startLength;
    float endLength;
    float electrodeHalfWidth;
    /**
     * U width of one of seven vertical texture strips, one of which is shown per update.
     */
    float segmentWidth;
    private static SoundEffect beamSound;

    GameAction shockAction;

    /**
     * Durations count down by 17 per update; a value of zero or below, such as the default -1,
     * never starts a countdown, so the beam keeps its state.
     */
    private int onTime;
    private int offTime;
    private int onTimer;
    private int offTimer;

    GameContext scene;

    PolygonMesh beamMesh;
    Random random;
    static Sprite beamTexture;

    /**
     * isOn is the current state; wantedOn keeps the state read from properties so that reset can
     * restore it.
     */
    boolean isOn;
    boolean wantedOn;

    @Override
    public boolean applyAction(GameAction action)
    {
        // Any action with parameters is consumed here and returns true, even without an activate
        // key; only actions without parameters reach the base class.
        if (action.params != null)
        {
            if (action.params.has("activate"))
                setOn(action.params.optBoolean("activate"));
        }
        else return super.applyAction(action);
        return true;
    }

    static Sprite electrodeTexture;
    public static int beamWidth = 10;
    float textureScale;
    float rotationSpeed;

    RayHit rayCallback;

    public ElectricBeam(String name, Position actorPos,Position startPos, Position endPos, Dictionary<String,String> properties, GameContext gameContext)
    {
        super();
        typeId = 15;

        this.name = name;
        position = actorPos;

        // The textures are shared by all beams and are loaded only while they are null.
        if (beamTexture == null)
        {
            beamTexture = new Sprite("customProps/electricBeam/texture.tex");
            beamTexture.setWrap(1,1);
            electrodeTexture = new Sprite("customProps/electricBeam/electrode.png",gameContext.loader);
        }

        electrodeHalfWidth = electrodeTexture.getWidth() /2;

        length = GeometryUtils.distanceBetween(startPos,endPos);
        minX = Math.min(startPos.x + actorPos.x, endPos.x + actorPos.x);
        minY = Math.min(startPos.y + actorPos.y, endPos.y + actorPos.y);

        maxX = Math.max(startPos.x + actorPos.x, endPos.x + actorPos.x);
        maxY = Math.max(startPos.y + actorPos.y, endPos.y + actorPos.y);

        rotation = (float) GeometryUtils.angleFromTo(startPos, endPos) + 90;
        GeometryUtils.centroid(new Position[]{startPos, endPos});

        startLength = GeometryUtils.distanceBetween(new Position(0,0 ),startPos);
        endLength = GeometryUtils.distanceBetween(new Position(0,0 ),endPos);

        // Local corners at half-width beamWidth around the beam axis, as pairs (+w,end), (-w,end),
        // (+w,-start), (-w,-start); the ray casts in update read them by these indices.
        float[] vertices = new float[]{
                beamWidth, endLength,
                -beamWidth, endLength,
                beamWidth, -startLength,
                -beamWidth, -startLength,
        };

        beamPolygon = new Polygon(vertices);
        beamPolygon.setPosition(actorPos.x,actorPos.y);
        beamPolygon.setRotation(-rotation);

        try
        {
            // One action object is built here and reused for every shock; applyShock only changes
            // its target.
            JSONObject params = new JSONObject("{\"Player\":\"shock\"}");
            shockAction = new GameAction(0,gameContext.findObject("Player"),this,params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        onTime = Integer.parseInt(properties.getOrDefault("onTime","-1"));
        onTimer = onTime;

        offTime = Integer.parseInt(properties.getOrDefault("offTime","-1"));
        offTimer = offTime;

        scene = gameContext;

        // The mesh takes the corners in loop order (+w,end), (+w,-start), (-w,-start), (-w,end),
        // so indices 0,1,2 and 0,2,3 cover the quad; the zero texture coordinates are filled in
        // each update.
        beamMesh = new PolygonMesh(new float[]
                {
                    vertices[0],vertices[1],Color.toFloatBits(255,255,255,255),0,0,
                    vertices[4],vertices[5],Color.toFloatBits(255,255,255,255),0,0,
                    vertices[6],vertices[7],Color.toFloatBits(255,255,255,255),0,0,
                    vertices[2],vertices[3],Color.toFloatBits(255,255,255,255),0,0,

                },
                new short[]{0,1,2,0,2,3}
                ,beamTexture);

        random = new Random();
        segmentWidth = 1/7f;
        // V spans twice the beam length in texture heights, so a 320-pixel beam with a
        // 64-pixel-high texture gets V up to 10.
        textureScale = length/beamTexture.getHeight();
        textureScale *= 2;

        rayCallback = new RayHit();

        isOn = wantedOn = Boolean.parseBoolean(properties.getOrDefault("isOn","true"));

        // The fader's two boolean flags are swapped when the rotation lies within about 54.7
        // degrees of 0 or 180 (|tan| below 1.41); 0.017453292 converts degrees to radians.
        if (Math.abs(Math.tan(rotation * 0.017453292f)) < 1.41)
            beamAnimation = new SoundFader(this,beamSound,1280,false,true);
        else
            beamAnimation = new SoundFader(this,beamSound,1280,true,false);

        // This must run after the fader exists, because setOn starts or stops it.
        setOn(isOn);

        // boundingBox is "width,height" in pixels and replaces the endpoint bounds with a box
        // centred on the actor position; integer halving gives "101,40" a half-width of 50.
        if (properties.containsKey("boundingBox"))
        {
            String boundsStr = properties.get("boundingBox");
            String[] split = boundsStr.split(",");

            int boundsX, boundsY;
            boundsX = Integer.parseInt(split[0]);
            boundsY = Integer.parseInt(split[1]);

            minX = position.x - (boundsX / 2);
            minY = position.y - (boundsY / 2);

            maxX = position.x + (boundsX / 2);
            maxY = position.y + (boundsY / 2);
        }

        saveState();
    }

    SoundFader beamAnimation;
    private void setOn(boolean on)
    {
        isOn = on;
        if (isOn)
            beamAnimation.start(1,true);
        else
            beamAnimation.stop(true);
    }

    private boolean applyShock(Fixture fixture)
    {
        PhysicsEntity entityHit = scene.levelManager.player.stateForFixture(fixture);
        // Snails are never shocked; any other entity the player resolves from the fixture becomes
        // the target of the shared action.
        if (entityHit != null && !(entityHit instanceof Snail))
        {
            shockAction.target = entityHit;
            ActionManager.addAction(shockAction);
            return true;
        }
        return false;
    }
    /**
     * Loads the shared beam sound that constructors hand to their faders, and clears both textures
     * so the next beam built reloads them.
     */
    public static void releaseAssets()
    {
        beamSound = SoundEffect.create(1.0f, "audio/sound/electricBeam").load();
        beamTexture = null;
        electrodeTexture = null;
    }

    @Override
    public void update()
    {
        // Movement from setVelocity and spin from stepRotation are applied here, and the polygon
        // follows so that the rays below use the new pose.
        if (offset != null || rotationSpeed != 0)
        {
            if (offset != null)
            {
                position.x += offset.x;
                position.y += offset.y;
                beamPolygon.setPosition(position.x,position.y);
            }

            rotation += rotationSpeed;
            beamPolygon.setRotation(-rotation);
        }

        if (isOn && onTimer > 0)
        {
            // With onTime 1000 the beam switches off on the 59th update, and the timer then
            // reloads for the next on phase.
            onTimer -= 17;
            if (onTimer <= 0)
            {
                setOn(false);
                onTimer = onTime;
            }
        }
        else if (!isOn && offTimer > 0)
        {
            offTimer -= 17;
            if (offTimer <= 0)
            {
                setOn(true);
                offTimer = offTime;
            }
        }

        // A random strip is picked each update so the beam flickers; vertices 0 and 1 take its
        // left U and 2 and 3 its right U, with V running from 0 at the end corners to textureScale
        // at the start corners.
        int segmentOffset = random.nextInt(7);
        beamMesh.setU(0,segmentOffset * segmentWidth);
        beamMesh.setV(0,0);

        beamMesh.setU(1,segmentOffset * segmentWidth);
        beamMesh.setV(1,textureScale);

        beamMesh.setU(2,(segmentOffset +1) * segmentWidth);
        beamMesh.setV(2,textureScale);

        beamMesh.setU(3,(segmentOffset +1) * segmentWidth);
        beamMesh.setV(3,0);

        if (isOn)
        {
            // The transformed corners are in pixels, and the 0.01 factor converts them to
            // physics-world units for the ray casts.
            float[] vertices = beamPolygon.getTransformedVertices();

            rayCallback.reset();
            // The first ray runs along the +beamWidth edge from the end corner to the start
            // corner; the second, along the other edge, is cast only when the first shocked
            // nothing.
            scene.physicsWorld.rayCast(rayCallback,vertices[0] * 0.01f,vertices[1] * 0.01f,
                    vertices[4] * 0.01f,vertices[5] * 0.01f);

            if (!applyShock(rayCallback.fixture))
            {
                rayCallback.reset();
                scene.physicsWorld.rayCast(rayCallback,vertices[6] * 0.01f,vertices[7] * 0.01f,
                        vertices[2] * 0.01f,vertices[3] * 0.01f);

                applyShock(rayCallback.fixture);
            }
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polyBatch, Position cameraPos)
    {
        if (isOn)
            beamMesh.draw(polyBatch,
                    position.x - cameraPos.x,position.y - cameraPos.y,

                    0.0f,
                    rotation,1,1,
                    255,255,255,255);

        // Each electrode sits 4 pixels beyond its endpoint along the rotation direction and is
        // shifted by half its width to centre it on the axis; the start electrode is flipped
        // vertically by the -1 scale.
        float sinRotation = (float) (startLength + 4) * GeometryUtils.sinDeg(rotation);
        float cosRotation = (float) (startLength + 4) * GeometryUtils.cosDeg(rotation);

        float sinRotation2 = (float) (endLength + 4) * GeometryUtils.sinDeg(rotation);
        float cosRotation2 = (float) (endLength + 4) * GeometryUtils.cosDeg(rotation);

        Sprite.draw(polyBatch,electrodeTexture,
                position.x - cameraPos.x - sinRotation - electrodeHalfWidth, position.y - cameraPos.y - cosRotation,
                electrodeHalfWidth, 0.0f,
                rotation-180,1.0f,-1.0f);

        Sprite.draw(polyBatch,electrodeTexture,
                position.x - cameraPos.x + sinRotation2 - electrodeHalfWidth, position.y - cameraPos.y + cosRotation2,
                electrodeHalfWidth, 0.0f,
                rotation-180,1.0f,+1.0f);
    }

    @Override
    public void onStart()
    {
        beamAnimation.update();
    }

    @Override
    public void onActivate() { }

    @Override
    public void onBeginContact(Contact contact, Fixture thisFixture, Fixture otherFixture) { }

    @Override
    public void setMoving(boolean isMoved) {}

    @Override
    public void stepRotation(float rotation)
    {
        rotationSpeed = rotation;
    }

    @Override
    public void detach(GameContext gameContext)
    {
        // Stops the looping sound fader when the beam is removed from the scene.
        super.detach(gameContext);
        if (beamAnimation != null)
            beamAnimation.stop(false);
    }

    @Override
    public void rotate(float rotation)
    {
        this.rotation = rotation;
        beamPolygon.setRotation(-rotation);
    }

    @Override
    public void setVelocity(float xVel, float yVel)
    {
        // A zero velocity clears the offset so that update skips the move branch.
        if (xVel == 0 && yVel == 0)
            offset = null;
        else
            offset = new Position(xVel,yVel);
    }

    @Override
    public void reset()
    {
        // After the base class restores the saved state, the polygon is posed again from it and
        // the beam returns to its initial on state.
        super.reset();
        beamPolygon.setPosition(position.x,position.y);
        beamPolygon.setRotation(-rotation);
        setOn(wantedOn);
    }

    @Override
    protected void lateUpdate()
    {
        // The late update runs the full update again, including the timer countdown and the shock
        // casts.
        super.lateUpdate();
        update();
    }

    @Override
    public float getX()
    {
        return position.x;
    }

    @Override
    public float getY()
    {
        return position.y;
    }

    @Override
    public float getRotation()
    {
        return rotation;
    }
}
