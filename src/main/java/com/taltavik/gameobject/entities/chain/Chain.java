package com.taltavik.gameobject.entities.chain;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;
import com.taltavik.hazards.rope.HangHold;
import com.taltavik.player.state.Player;

import java.util.ArrayList;

/**
 * A chain hanging from the higher end of a polyline. Each piece of the line is cut into links of
 * at most LINK_LENGTH units; every link is a Box2D body joined to the one above it, and the top
 * link hangs from a static anchor. The link bodies carry "chainEntity" in their user data, so
 * the player grabs the chain when he touches a link.
 */
public class Chain extends GameObject {
    public static final float LINK_LENGTH = 40.0f;
    /** Frames after a release before the chain can be grabbed again. */
    public static final int REGRAB_DELAY = 30;

    public boolean released;
    private int releasedFrames;
    private final ArrayList<HangHold> holds = new ArrayList<>();
    /** Half the length of each link, in game units. */
    private final ArrayList<Float> halfLengths = new ArrayList<>();
    private final Position top = new Position();

    /**
     * @param position the chain's origin; the vertices are relative to it
     * @param vertices the polyline points, in chain order
     * @param edges    the vertex index pairs (the order is already taken from the vertices)
     */
    public Chain(String name, float[] position, float[][] vertices, float[][] edges, Dictionary<String, String> entityAttributes, GameContext levelData) {
        this.name = name;
        this.typeId = 6;
        this.properties = entityAttributes;
        this.position = new Position(position[0], position[1]);

        // the chain hangs from whichever end is higher (y grows downward)
        ArrayList<Position> points = new ArrayList<>();
        for (float[] vertex : vertices) {
            if (vertex != null) {
                points.add(new Position(position[0] + vertex[0], position[1] + vertex[1]));
            }
        }
        // Smaller y is higher on screen, so the end with the smaller y becomes the anchor.
        if (points.get(points.size() - 1).y < points.get(0).y) {
            java.util.Collections.reverse(points);
        }
        top.set(points.get(0).x, points.get(0).y);

        World world = levelData.physicsWorld;
        BodyDef anchorDef = new BodyDef();
        anchorDef.type = BodyDef.BodyType.StaticBody;
        // Game units are scaled by 0.01 into Box2D metres; 100 units make one metre.
        anchorDef.position.set(top.x * 0.01f, top.y * 0.01f);
        Body above = world.createBody(anchorDef);
        Vector2 aboveAnchor = new Vector2(0, 0);
        HangHold upperHold = null;

        Dictionary<Object, Object> linkProperties = new Dictionary<>();
        linkProperties.put("chainEntity", this);

        // Each polyline piece is cut into equal links no longer than LINK_LENGTH. For a piece 100
        // units long, ceil(100 / 40) = 3 links of 33.3 units, so halfLength is 0.1667 m.
        for (int i = 1; i < points.size(); i++) {
            Position from = points.get(i - 1);
            Position to = points.get(i);
            float length = (float) Math.hypot(to.x - from.x, to.y - from.y);
            int count = Math.max(1, (int) Math.ceil(length / LINK_LENGTH));
            for (int k = 0; k < count; k++) {
                // The link runs from (x1, y1) to (x2, y2); its angle points along that direction,
                // so the local -x end is the upper end.
                float x1 = from.x + (to.x - from.x) * k / count;
                float y1 = from.y + (to.y - from.y) * k / count;
                float x2 = from.x + (to.x - from.x) * (k + 1) / count;
                float y2 = from.y + (to.y - from.y) * (k + 1) / count;
                float halfLength = length / count * 0.5f * 0.01f;

                BodyDef linkDef = new BodyDef();
                linkDef.type = BodyDef.BodyType.DynamicBody;
                linkDef.position.set((x1 + x2) * 0.5f * 0.01f, (y1 + y2) * 0.5f * 0.01f);
                linkDef.angle = (float) Math.atan2(y2 - y1, x2 - x1);
                Body link = world.createBody(linkDef);
                PolygonShape shape = new PolygonShape();
                // The box is 0.05 m (5 units) to either side of the link's axis.
                shape.setAsBox(halfLength, 0.05f);
                FixtureDef fixtureDef = new FixtureDef();
                fixtureDef.shape = shape;
                fixtureDef.density = 1.0f;
                // As a sensor the link collides with nothing, yet its contacts are still reported,
                // so the player can touch it to grab it.
                fixtureDef.isSensor = true;
                link.createFixture(fixtureDef);
                shape.dispose();
                UserData data = new UserData(name, linkProperties);
                data.parent = this;
                link.setUserData(data);

                RevoluteJointDef joint = new RevoluteJointDef();
                joint.bodyA = above;
                joint.bodyB = link;
                // The link's upper end is pinned to the lower end of the body above, or to the
                // anchor's origin for the first link.
                joint.localAnchorA.set(aboveAnchor);
                joint.localAnchorB.set(-halfLength, 0);
                world.createJoint(joint);

                HangHold hold = new HangHold(this, link);
                hold.upper = upperHold;
                if (upperHold != null) {
                    upperHold.lower = hold;
                }
                holds.add(hold);
                // Stored in game units for drawing; the joint anchor below keeps metres.
                halfLengths.add(halfLength * 100.0f);
                upperHold = hold;
                above = link;
                // The next link hangs from this link's lower end, using this link's half length,
                // since pieces can differ in link size.
                aboveAnchor = new Vector2(halfLength, 0);
            }
        }

        // Bounds cover every polyline point, not the links as they swing.
        minX = maxX = top.x;
        minY = maxY = top.y;
        for (Position p : points) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        saveState();
    }

    /**
     * The hold for the link body the player touched, or null while the chain is not grabbable.
     */
    public HangHold attach(Player player, Body touchedLinkBody) {
        // For REGRAB_DELAY frames after a release, no link can be grabbed.
        if (released) {
            return null;
        }
        for (int i = 0; i < holds.size(); i++) {
            if (holds.get(i).body == touchedLinkBody) {
                return holds.get(i);
            }
        }
        return null;
    }

    @Override
    public void update() {
        if (released) {
            releasedFrames++;
            if (releasedFrames >= REGRAB_DELAY) {
                released = false;
                releasedFrames = 0;
            }
        }
        for (int i = 0; i < holds.size(); i++) {
            HangHold hold = holds.get(i);
            // Copy each link's Box2D position back into game units for the holds.
            hold.position.set(hold.body.getPosition().x * 100.0f, hold.body.getPosition().y * 100.0f);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Position camera) {
        for (int i = 0; i < holds.size(); i++) {
            HangHold hold = holds.get(i);
            float angle = hold.body.getAngle();
            // Rebuild both ends from the centre and angle, drawing a 6-wide grey line from end to
            // end.
            float dx = (float) Math.cos(angle) * halfLengths.get(i);
            float dy = (float) Math.sin(angle) * halfLengths.get(i);
            Sprite.drawLine(batch, hold.position.x - dx - camera.x, hold.position.y - dy - camera.y,
                    hold.position.x + dx - camera.x, hold.position.y + dy - camera.y, 6, 60, 60, 60, 255);
        }
    }

    @Override
    public void reset() {
        super.reset();
        released = false;
        releasedFrames = 0;
    }
}
