package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;

/**
 * The solid outline of a piece of level terrain. It is a static Box2D chain in the terrain filter
 * that the actors stand on, and the polygon the ledge and step probes test. It draws nothing. The
 * vertices are kept in walking order relative to the level position; the outline closes from the
 * last vertex back to the first. The body's user data carries the level attributes, so a
 * "terrainType" attribute sets the footstep surface.
 */
public class Platform extends GameObject {
    public Position[] vertices;
    /**
     * The level position as x, y; it hides GameObject.position, which holds the same point.
     */
    public float[] position;
    public float left;
    public float right;
    public float bottom;
    public float top;

    public Platform(String name, float[] position, float[][] orderedEdges, float left, float right, float bottom, float top, Dictionary<String, String> entityAttributes, GameContext levelData) {
        this.typeId = 5;
        this.name = name;
        this.position = position;
        // Set through super, because the field above hides the inherited one.
        super.position = new Position(position[0], position[1]);
        this.vertices = new Position[orderedEdges.length];
        for (int i = 0; i < orderedEdges.length; i++) {
            this.vertices[i] = new Position(orderedEdges[i][0], orderedEdges[i][1]);
        }
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        // GameObject's extents take the same values, with bottom as minY and top as maxY.
        this.minX = left;
        this.maxX = right;
        this.minY = bottom;
        this.maxY = top;
        this.properties = entityAttributes;
        // createBody reads vertices, position and properties, so all three must be set before this
        // call.
        createBody(levelData);
        saveState();
    }

    private void createBody(GameContext levelData) {
        Body body = PhysicsFactory.createBody(levelData, this.name, BodyDef.BodyType.StaticBody, 0, 0, 0, true, false, false, null, 0, new Vector2(this.position[0] * 0.01f, this.position[1] * 0.01f), false, true, "Platform", this.properties);
        float[] chain = new float[this.vertices.length * 2];
        for (int i = 0; i < this.vertices.length; i++) {
            chain[i * 2] = this.vertices[i].x * 0.01f;
            chain[i * 2 + 1] = this.vertices[i].y * 0.01f;
        }
        ChainShape shape = new ChainShape();
        // A loop needs at least three vertices, so one or two vertices form an open chain instead.
        if (this.vertices.length > 2) {
            shape.createLoop(chain);
        } else {
            shape.createChain(chain);
        }
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // The mask and group come from the terrain filter; the category bits are then replaced by
        // the solid category.
        fixtureDef.filter.set(ActorUtil.terrainFilter);
        fixtureDef.filter.categoryBits = ActorUtil.solidFilter.categoryBits;
        // The fixture shares the body's user data, so the level attributes are reachable from
        // either.
        body.createFixture(fixtureDef).setUserData(body.getUserData());
        // The fixture keeps its own copy of the shape, so the native shape can be freed here.
        shape.dispose();
    }

    /**
     * Even-odd test in level coordinates.
     */
    public boolean containsPoint(float x, float y) {
        return GeometryUtils.isPointInPolygon(x, y, this.vertices, this.position[0], this.position[1]);
    }

    /**
     * The x values, in level coordinates, where the outline crosses the horizontal line y. Each
     * edge counts once; an edge lying along the line gives no value.
     */
    public float[] intersectionsX(float y) {
        // An edge crosses the line at most once, so the vertex count bounds the result.
        float[] found = new float[this.vertices.length];
        int count = 0;
        for (int i = 0; i < this.vertices.length; i++) {
            Position p1 = this.vertices[i];
            Position p2 = this.vertices[(i + 1) % this.vertices.length];
            float y1 = p1.y + this.position[1];
            float y2 = p2.y + this.position[1];
            // Half-open test: a vertex on the line counts for only one of its two edges, and a
            // horizontal edge never passes, so y2 - y1 is never zero below.
            if ((y1 <= y && y < y2) || (y2 <= y && y < y1)) {
                float x1 = p1.x + this.position[0];
                float x2 = p2.x + this.position[0];
                // The edge (0,0)-(10,20) at y = 5 gives x = 0 + 5 * 10 / 20 = 2.5.
                found[count++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
            }
        }
        float[] result = new float[count];
        // Trimmed to the crossings actually found.
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    /**
     * The y values, in level coordinates, where the outline crosses the vertical line x.
     */
    public float[] intersectionsY(float x) {
        float[] found = new float[this.vertices.length];
        int count = 0;
        for (int i = 0; i < this.vertices.length; i++) {
            Position p1 = this.vertices[i];
            Position p2 = this.vertices[(i + 1) % this.vertices.length];
            float x1 = p1.x + this.position[0];
            float x2 = p2.x + this.position[0];
            // The same half-open rule in x keeps vertical edges out and x2 - x1 nonzero.
            if ((x1 <= x && x < x2) || (x2 <= x && x < x1)) {
                float y1 = p1.y + this.position[1];
                float y2 = p2.y + this.position[1];
                found[count++] = y1 + (x - x1) * (y2 - y1) / (x2 - x1);
            }
        }
        float[] result = new float[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position cameraPosition) {
    }
}
