package com.taltavik.gameplay;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;

/**
 * Builds the Box2D bodies and joints that level blocks describe, through PhysicsFactory, which
 * registers them in the context (bodies[name], fixtures["body>name"], joints["LevelPhysicsFactory>name"]).
 * Level pixels become physics metres at 0.01; angles in the level are degrees, y pointing down.
 *
 * A body block gives its shape by its "vertices" (relative to "position"; with "triangles", one
 * convex fixture per index triple; several shapes "[..],[..]" or no triangles, one convex polygon
 * per shape), or else by its "bounds" box
 * (minX, minY, maxX, maxY relative to "position"), and may turn by the z of "rotation". Its
 * attributes (k=v) read: type = static / kinematic / dynamic (default dynamic), awake,
 * allowSleep (both default true), bullet, fixedRotation, linearDamping, angularDamping (0),
 * density (1), friction (0.2), restitution (0), sensor, category (1), mask (65535), group (0).
 *
 * A joint block's attributes read: type = revolute / prismatic / distance / weld / wheel / rope /
 * friction / motor; bodyA and bodyB, the names of bodies made earlier; the anchors are the joint's
 * "position" in each body; axis = x,y (1,0); collideConnected, enableLimit, enableMotor,
 * lowerAngle, upperAngle, referenceAngle (degrees), lowerTranslation, upperTranslation, length,
 * maxLength (pixels), maxMotorTorque, maxMotorForce, motorSpeed, maxForce, maxTorque,
 * frequencyHz, dampingRatio.
 */
public class LevelPhysicsFactory {
    /**
     * 0.01 metres per level pixel, so a 250-pixel edge becomes 2.5 m.
     */
    private static final float SCALE = 0.01f;
    private static final String SOURCE = "LevelPhysicsFactory";

    public static Body createBody(GameContext levelData, String name, float[] position, Dictionary<String, String> entityAttributes, Dictionary<String, String> attributes) {
        // Without entity attributes every value takes its default.
        Dictionary<String, String> e = entityAttributes != null ? entityAttributes : new Dictionary<String, String>();
        // The loader writes the level-adjusted position back into the block, so it is read again.
        float[] pos = GeometryUtils.parseFloats(attributes.get("position"));
        // Only the last rotation value (z) is used. It is turned into radians with its sign
        // reversed: 90 gives about -1.571.
        float angle = 0;
        if (attributes.containsKey("rotation")) {
            float[] rotation = GeometryUtils.parseFloats(attributes.get("rotation"));
            angle = -rotation[rotation.length - 1] * MathUtils.degreesToRadians;
        }
        // PhysicsFactory.createBody takes, in order: angle, angular damping, angular velocity,
        // awake, bullet, fixed rotation, linear velocity, linear damping, position, (unused),
        // allow sleep.
        Body body = PhysicsFactory.createBody(levelData, name, bodyType(e.getOrDefault("type", "dynamic")), angle,
                number(e, "angularDamping", 0), 0, bool(e, "awake", true), bool(e, "bullet", false),
                bool(e, "fixedRotation", false), new Vector2(), number(e, "linearDamping", 0),
                new Vector2(pos[0] * SCALE, pos[1] * SCALE), false, bool(e, "allowSleep", true), SOURCE, e);
        // The shape is read from the block's attributes; every physical property comes from the
        // entity attributes.
        float[][] polygons = shapeOf(attributes);
        // A block with neither vertices nor bounds yields a body with no fixtures.
        if (polygons != null) {
            // The default mask 0xFFFF collides with all 16 categories.
            PhysicsFactory.createPolygonFixtures(levelData, body, name, polygons, number(e, "density", 1),
                    (int) number(e, "category", 1), (int) number(e, "mask", 0xFFFF), (int) number(e, "group", 0),
                    number(e, "friction", 0.2f), number(e, "restitution", 0), bool(e, "sensor", false),
                    body.getMassData(), SOURCE, e);
        }
        return body;
    }

    public static Joint createJoint(GameContext levelData, String name, float[] position, Dictionary<String, String> entityAttributes, Dictionary<String, String> attributes) {
        Dictionary<String, String> e = entityAttributes != null ? entityAttributes : new Dictionary<String, String>();
        float[] pos = GeometryUtils.parseFloats(attributes.get("position"));
        Vector2 at = new Vector2(pos[0] * SCALE, pos[1] * SCALE);
        // Both bodies must already be in levelData.bodies, so joints have to be built after their
        // bodies.
        Body first = levelData.bodies.get(e.get("bodyA"));
        Body second = levelData.bodies.get(e.get("bodyB"));
        // One world point gives both anchors, so the bodies are joined where the joint sits. cpy
        // detaches the result from the vector that Body reuses on every getLocalPoint call.
        Vector2 anchor1 = first.getLocalPoint(at).cpy();
        Vector2 anchor2 = second.getLocalPoint(at).cpy();
        float[] axisValues = GeometryUtils.parseFloats(e.getOrDefault("axis", "1,0"));
        // Normalised, so only the direction counts: "3,4" gives (0.6, 0.8).
        Vector2 axis = new Vector2(axisValues[0], axisValues[1]).nor();
        boolean collide = bool(e, "collideConnected", false);
        // Each joint gets its own fresh, empty data map.
        Dictionary<Object, Object> data = new Dictionary<>();
        // The joint factories take their numbers in the order they set them on the joint def.
        switch (e.getOrDefault("type", "").trim().toLowerCase()) {
            case "revolute":
                return PhysicsFactory.createRevoluteJoint(levelData, name, first, second, anchor1, anchor2, collide,
                        bool(e, "enableLimit", false), bool(e, "enableMotor", false), degrees(e, "lowerAngle"),
                        number(e, "maxMotorTorque", 0), number(e, "motorSpeed", 0), degrees(e, "referenceAngle"),
                        degrees(e, "upperAngle"), SOURCE, data);
            case "prismatic":
                return PhysicsFactory.createPrismaticJoint(levelData, name, first, second, anchor1, anchor2, axis, collide,
                        bool(e, "enableLimit", false), bool(e, "enableMotor", false), number(e, "lowerTranslation", 0) * SCALE,
                        number(e, "maxMotorForce", 0), number(e, "motorSpeed", 0), degrees(e, "referenceAngle"),
                        number(e, "upperTranslation", 0) * SCALE, SOURCE, data);
            case "distance":
                return PhysicsFactory.createDistanceJoint(levelData, name, first, second, anchor1, anchor2, collide,
                        number(e, "dampingRatio", 0), number(e, "frequencyHz", 0), number(e, "length", 0) * SCALE, SOURCE, data);
            case "weld":
                return PhysicsFactory.createWeldJoint(levelData, name, first, second, anchor1, anchor2, collide,
                        degrees(e, "referenceAngle"), number(e, "dampingRatio", 0), number(e, "frequencyHz", 0), SOURCE, data);
            case "wheel":
                return PhysicsFactory.createWheelJoint(levelData, name, first, second, anchor1, anchor2, axis, collide,
                        bool(e, "enableMotor", false), number(e, "maxMotorTorque", 0), number(e, "motorSpeed", 0),
                        number(e, "dampingRatio", 0.7f), number(e, "frequencyHz", 2), SOURCE, data);
            case "rope":
                return PhysicsFactory.createRopeJoint(levelData, name, first, second, anchor1, anchor2, collide,
                        number(e, "maxLength", 0) * SCALE, SOURCE, data);
            case "friction":
                return PhysicsFactory.createFrictionJoint(levelData, name, first, second, anchor1, anchor2, collide,
                        number(e, "maxForce", 0), number(e, "maxTorque", 0), SOURCE, data);
            case "motor":
                // A motor joint takes no anchors, so the joint's position has no effect here.
                return PhysicsFactory.createMotorJoint(levelData, name, first, second, collide,
                        number(e, "maxForce", 0), number(e, "maxTorque", 0), SOURCE, data);
            default:
                throw new IllegalArgumentException("Unknown joint type for " + name + ": " + e.get("type"));
        }
    }

    /**
     * The body's fixture polygons in metres, relative to the body, or null when the block gives
     * no shape.
     */
    private static float[][] shapeOf(Dictionary<String, String> attributes) {
        // A leading "[" marks several bracketed shapes, split on "],[", each becoming one convex
        // polygon.
        if (attributes.containsKey("vertices") && attributes.get("vertices").startsWith("[")) {
            String[] shapes = GeometryUtils.splitString(attributes.get("vertices"), "],[");
            float[][] polygons = new float[shapes.length][];
            for (int i = 0; i < shapes.length; i++) {
                polygons[i] = polygon(GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(shapes[i], "),(")));
            }
            return polygons;
        }
        if (attributes.containsKey("vertices")) {
            float[][] points = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
            if (attributes.containsKey("triangles")) {
                int[] indices = GeometryUtils.parseInts(GeometryUtils.splitString(attributes.get("triangles"), ","));
                // Indices beyond a multiple of three are ignored: 7 indices give two triangles.
                float[][] triangles = new float[indices.length / 3][];
                for (int i = 0; i < triangles.length; i++) {
                    triangles[i] = new float[6];
                    for (int j = 0; j < 3; j++) {
                        // Each index picks a point from the vertex list. Each triangle becomes its
                        // own 6-float fixture.
                        triangles[i][j * 2] = points[indices[i * 3 + j]][0] * SCALE;
                        triangles[i][j * 2 + 1] = points[indices[i * 3 + j]][1] * SCALE;
                    }
                }
                return triangles;
            }
            return new float[][]{polygon(points)};
        }
        if (attributes.containsKey("bounds")) {
            float[] b = GeometryUtils.parseFloats(attributes.get("bounds"));
            float left = b[0] * SCALE;
            float top = b[1] * SCALE;
            float right = b[2] * SCALE;
            float bottom = b[3] * SCALE;
            // Corners in order: left-top, right-top, right-bottom, left-bottom.
            return new float[][]{{left, top, right, top, right, bottom, left, bottom}};
        }
        return null;
    }

    private static float[] polygon(float[][] points) {
        float[] polygon = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            polygon[i * 2] = points[i][0] * SCALE;
            polygon[i * 2 + 1] = points[i][1] * SCALE;
        }
        return polygon;
    }

    private static BodyDef.BodyType bodyType(String type) {
        switch (type.trim().toLowerCase()) {
            case "static":
                return BodyDef.BodyType.StaticBody;
            case "kinematic":
                return BodyDef.BodyType.KinematicBody;
            default:
                // Any other text, including a misspelling, gives a dynamic body.
                return BodyDef.BodyType.DynamicBody;
        }
    }

    private static float number(Dictionary<String, String> e, String key, float defaultValue) {
        String value = e.get(key);
        // Malformed text makes Float.parseFloat throw NumberFormatException.
        return value == null ? defaultValue : Float.parseFloat(value.trim());
    }

    private static float degrees(Dictionary<String, String> e, String key) {
        // 90 degrees gives about 1.571 radians.
        return number(e, key, 0) * MathUtils.degreesToRadians;
    }

    private static boolean bool(Dictionary<String, String> e, String key, boolean defaultValue) {
        String value = e.get(key);
        // Only "true" in any letter case counts as true; "1" or "yes" read as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
