/*
 * Builds a static ladder prop out of three textured quads cut from one shared texture: a body
 * strip whose texture coordinates stretch with its length, and two 53-unit end caps. Each quad is
 * drawn at the prop's position minus the camera position. The constructor turns the base point
 * plus the `points` offsets into absolute bounds. `intersects` tests rectangles against those
 * bounds. `overlaps` reports a hit only for the player in state 4 or 7 whose narrow box sits fully
 * inside the bounds, and only once the frame count has passed `ignoreUntil`.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.player.state.Player;

public class Ladder extends Prop {

    /**
     * One texture is shared by every ladder; the constructor loads it only while it is null, so
     * `unload` forces the next ladder built to load it again.
     */
    private static Sprite ladderTexture;
    private PolygonMesh bodyMesh;
    private PolygonMesh topCap;
    private PolygonMesh bottomCap;

    /**
     *  Creates a ladder object from supplied arguments
     * @param name - unique name used to identify this object
     * @param basePoint position of the object
     * @param points bounds of the ladder relative to its position
     * @param color tint color (r, g, b, a) of the ladder meshes
     */
    public Ladder(String name, float[] basePoint, float[] points, int[] color) {
        super("Ladder");

        typeId = 11;
        this.name = name;
        this.position = new Position(basePoint[0], basePoint[1]);
        // The bounds are absolute: the base point plus the `points` offsets, read as left, low y,
        // right, high y. For example, base (100, 200) with points (-20, 0, 20, 300) gives x from
        // 80 to 120 and y from 200 to 500.
        minX = basePoint[0] + points[0];
        minY = basePoint[1] + points[1];
        maxX = basePoint[0] + points[2];
        maxY = basePoint[1] + points[3];

        // Load textures
        if (ladderTexture == null) {
            ladderTexture = new Sprite("customProps/ladder/ladder.tex");
            ladderTexture.setWrap(1,1);
        }

        float left, right, bottom, top, stride;
        left = points[0];
        // The first and last 53 units of the height go to the caps, and the body fills the rest. A
        // span shorter than 106 puts `top` below `bottom` and makes the stride negative.
        bottom = points[1] + 53;
        right = points[2];
        top = points[3] - 53;
        // The stride is the body length in texture widths. A body 200 units long over a
        // 100-unit-wide texture gives a stride of 2, and u then runs to 3.2; the wrap set above
        // controls how u values past 1 are sampled.
        stride = ((top - bottom) / ladderTexture.getWidth());

        // Each vertex is x, y, packed tint, u, v, all relative to the prop position. v from 0 to
        // 0.484 picks the body region of the shared texture.
        bodyMesh = new PolygonMesh(
                new float[] {
                        left, bottom,  Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.0f,  0.484f,
                        left,  top,      Color.toFloatBits(color[0],color[1],color[2],color[3]), stride * 1.6f, 0.484f,
                        right,  top,     Color.toFloatBits(color[0],color[1],color[2],color[3]), stride * 1.6f,   0.0f,
                        right, bottom, Color.toFloatBits(color[0],color[1],color[2],color[3]),  0.0f,   0.0f
                },
                new short[] {
                        0, 1, 2, 0, 2, 3
                },
                ladderTexture);

        // This cap covers from `points[1]` to `bottom`, with u between 0.74 and 0.945 and v
        // between 0.515 and 1.
        topCap = new PolygonMesh(
                new float[] {
                        left, points[1],  Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.945f,  0.515f,
                        left,  bottom,      Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.74f,  0.515f,
                        right,  bottom,     Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.74f,  1.000f,
                        right, points[1], Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.945f, 1.000f
                },
                new short[] {
                        0, 1, 2, 0, 2, 3
                },
                ladderTexture);

        // This cap covers from `top` to `points[3]`, sampling u between 0.39 and 0.6 in the same v
        // band as the other cap.
        bottomCap = new PolygonMesh(
                new float[] {
                        left, top,  Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.600f,  0.515f,
                        left,  points[3],      Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.39f,  0.515f,
                        right,  points[3],     Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.39f,  1.000f,
                        right, top, Color.toFloatBits(color[0],color[1],color[2],color[3]), 0.6f, 1.000f
                },
                new short[] {
                        0, 1, 2, 0, 2, 3
                },
                ladderTexture);

        // Runs last, so whatever it records already includes the finished bounds and meshes.
        saveState();
    }

    public static void unload() {
        ladderTexture = null;
    }

    @Override public void update() { }

    @Override public void draw(PolygonSpriteBatch spriteBatch, Position cameraPosition) {
        bodyMesh.draw(spriteBatch, position.x - cameraPosition.x, position.y - cameraPosition.y, 0, 0, 1, 1, 255, 255, 255, 255);
        topCap.draw(spriteBatch, position.x - cameraPosition.x, position.y - cameraPosition.y, 0, 0, 1, 1, 255, 255, 255, 255);
        bottomCap.draw(spriteBatch, position.x - cameraPosition.x, position.y - cameraPosition.y, 0, 0, 1, 1, 255, 255, 255, 255);
    }

    @Override public boolean intersects(Rectangle r) {
        // The comparisons are strict, so a rectangle that only touches an edge does not intersect.
        // `r.bottom` is compared with `minY` and `r.top` with `maxY`.
        return (minX < r.right && maxX > r.left && minY < r.bottom && maxY > r.top);
    }

    @Override public boolean overlaps(GameObject entity) {
        // setCooldown keeps the player off the ladder for its frames
        if (GameApp.frameCount <= ignoreUntil) {
            return false;
        }
        // Only an entity with type id 1 is cast to `Player`; every other entity gets false. Even
        // the player counts only in state 4 or 7, and only with its narrow box strictly inside the
        // bounds.
        if (entity.typeId == 1) {
            Player player = (Player) entity;
            switch (player.getStateMachine().stateId) {
                case 4:
                case 7:
                    if (player.narrowBox.left > minX && player.narrowBox.right < maxX && player.narrowBox.top > minY && player.narrowBox.bottom < maxY) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
