package com.taltavik.gameobject.entities.pipes;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;

/**
 * A pipe the rat climbs along. Its course is the block's vertices (relative to the position),
 * kept in world units; the pipe itself is drawn by the level's decoration, so it draws nothing.
 */
public class Pipe extends GameObject {
    /** The course of the pipe in world units, in file order. */
    public Position[] points;

    public Pipe(String name, float[] position, Dictionary<String, String> attributes, Dictionary<String, String> entityAttributes) {
        this.name = name;
        this.typeId = 13;
        this.properties = entityAttributes;
        this.position = new Position(position[0], position[1]);
        // The vertex text is split at "),(" into one entry per point.
        float[][] vertices = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        points = new Position[vertices.length];
        // The bounds start from the first vertex, so at least one vertex is needed or this index
        // fails.
        minX = maxX = position[0] + vertices[0][0];
        minY = maxY = position[1] + vertices[0][1];
        for (int i = 0; i < vertices.length; i++) {
            // Points are stored in absolute world units: the position plus the relative vertex.
            points[i] = new Position(position[0] + vertices[i][0], position[1] + vertices[i][1]);
            minX = Math.min(minX, points[i].x);
            maxX = Math.max(maxX, points[i].x);
            minY = Math.min(minY, points[i].y);
            maxY = Math.max(maxY, points[i].y);
        }
        saveState();
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Position camera) {
    }
}
