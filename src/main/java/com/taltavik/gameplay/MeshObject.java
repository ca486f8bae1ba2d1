/*
 * Static textured polygons read from level data, drawn with a parallax shift based on their depth.
 * The constructor packs each vertex set into a PolygonMesh and derives bounds, scroll speed and
 * flags from the position and the property dictionary. It also widens the box used by intersects
 * for deeper layers. draw shifts the meshes by the camera offset and skips them in a non-matching
 * control mode, applyAction fades visibility one step per call, and reset restores the transform
 * and the starting visibility.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.input.InputDevice;
import com.taltavik.d.switches.GameAction;
import com.taltavik.newgameproject.camera.CameraManager;

public class MeshObject extends DisplayEntity {
    private int drawAlpha;
    public float[] vertices;
    private float visibility = 1.0f;
    private boolean swipeOnly = false;
    private boolean dpadOnly = false;
    float originalLeft;
    float originalRight;
    float originalBottom;
    float originalTop;
    public float size;
    public PolygonMesh[] meshes;
    public boolean moves;
    public float moveSpeed;
    public boolean lockedX;
    public boolean lockedY;
    public int[] colors;
    private float baseVisibility;
    private int[] onOffRange;

    public MeshObject(String name, float[] position, float[] bounds, float[][][] vertexInfo, int[][] indices, float[][][] uvCoords, Sprite[] sprites, Dictionary<String, String> dictionary, float[][] colorInfo) {
        super(bounds);
        this.typeId = 2;
        this.name = name;
        this.position = new Position(position[0], position[1], position[2]);
        this.bounds = bounds;
        // The bounds hold left, bottom, right and top offsets from the position. With x 100,
        // bounds[0] -50 and bounds[2] 50, this gives minX 50 and maxX 150.
        this.minX = this.originalLeft = position[0] + bounds[0];
        this.maxX = this.originalRight = position[0] + bounds[2];
        this.minY = this.originalBottom = position[1] + bounds[1];
        this.maxY = this.originalTop = position[1] + bounds[3];
        this.properties = dictionary;
        // The length from corner (bounds[0], bounds[1]) to corner (bounds[2], bounds[3]).
        this.size = GeometryUtils.distance(bounds[0], bounds[1], bounds[2], bounds[3]);
        this.meshes = new PolygonMesh[vertexInfo.length];
        for (int i = 0; i < vertexInfo.length; i++) {
            // Five floats per vertex: x, y, packed color, u and v. The color comes from
            // colorInfo[i], so every vertex of a mesh shares one color.
            float[] fArr3 = new float[vertexInfo[i].length * 5];
            int i2 = 0;
            for (int i3 = 0; i3 < vertexInfo[i].length; i3++) {
                int i4 = i2 + 1;
                fArr3[i2] = vertexInfo[i][i3][0];
                int i5 = i4 + 1;
                fArr3[i4] = vertexInfo[i][i3][1];
                int i6 = i5 + 1;
                fArr3[i5] = Color.toFloatBits(colorInfo[i][0], colorInfo[i][1], colorInfo[i][2], colorInfo[i][3]);
                int i7 = i6 + 1;
                fArr3[i6] = uvCoords[i][i3][0];
                i2 = i7 + 1;
                fArr3[i7] = uvCoords[i][i3][1];
            }
            // Indices are narrowed to short, so each must fit in a short.
            this.meshes[i] = new PolygonMesh(fArr3, toShortArray(indices[i]), sprites[i]);
        }
        // The decision runs in order: depth beyond ±20 turns movement on, a "move" property
        // overrides that, and "moveWithPlayer" forces it on.
        this.moves = false;
        if (Math.abs(position[2]) > 20.0f) {
            this.moves = true;
        }
        String moveValue = dictionary.get("move");
        if (moveValue != null) {
            this.moves = Boolean.valueOf(Boolean.parseBoolean(moveValue));
        }
        if (dictionary.containsKey("moveWithPlayer")) {
            this.moves = true;
            // This overwrites the caller's depth after this.position was built, so position.z
            // keeps the old value. Only moveSpeed and the widening below use the new one.
            position[2] = Float.parseFloat(dictionary.get("moveWithPlayer"));
        }
        if (this.moves) {
            // For example, depth 200 gives speed -0.2 and depth -500 gives 0.5.
            this.moveSpeed = (-position[2]) / 1000.0f;
        } else {
            this.moveSpeed = 0.0f;
        }
        this.lockedX = dictionary.getOrDefault("lockX", "false").equals("true");
        this.lockedY = dictionary.getOrDefault("lockY", "false").equals("true");
        // For |z| up to 1000, each side is widened by |z|/(1000-|z|) times half of a constant plus
        // twice that side's offset. At z 500 with bounds[0] -50, the factor is 1 and minX drops by
        // (1920+100)/2 = 1010. Beyond 1000 the box is left as is.
        if (Math.abs(position[2]) <= 1000.0f) {
            float abs = Math.abs(position[2]);
            float abs2 = (abs / (1000.0f - abs)) * (1920.0f + (Math.abs(bounds[0]) * 2.0f)) / 2.0f;
            this.minX -= abs2;
            float abs3 = Math.abs(position[2]);
            this.maxX = (((abs3 / (1000.0f - abs3)) * (1920.0f + 2.0f * Math.abs(bounds[2]))) / 2.0f) + this.maxX;
            float abs4 = Math.abs(position[2]);
            float f2 = (abs4 / (1000.0f - abs4)) * (1080.0f + (Math.abs(bounds[1]) * 2.0f)) / 2.0f;
            this.minY -= f2;
            float abs5 = Math.abs(position[2]);
            this.maxY = (((abs5 / (1000.0f - abs5)) * (1080.0f + 2.0f * Math.abs(bounds[3]))) / 2.0f) + this.maxY;
        }
        // Opaque white on a 0 to 255 scale; draw scales the alpha by visibility.
        this.colors = new int[]{255, 255, 255, 255};
        if (dictionary.containsKey("isSpike")) {
            initRotation(vertexInfo, dictionary);
        }
        // With a default of 1, this is both the starting visibility and the value reset restores.
        float parseFloat = Float.parseFloat(dictionary.getOrDefault("preMultiplyAlpha", "1"));
        this.visibility = parseFloat;
        this.baseVisibility = parseFloat;
        if (dictionary.containsKey("onOff")) {
            // Three comma-separated integers a,b,c become {-b, a-1, c, c}, so "5,2,10" gives {-2,
            // 4, 10, 10}. Fewer than three parts throw.
            String[] split = dictionary.get("onOff").split(",");
            int parseInt = Integer.parseInt(split[0]);
            int parseInt2 = Integer.parseInt(split[1]);
            int parseInt3 = Integer.parseInt(split[2]);
            this.onOffRange = new int[]{-parseInt2, parseInt - 1, parseInt3, parseInt3};
        }
        // Only the key's presence counts; its value is ignored.
        if (dictionary.containsKey("swipe")) {
            this.swipeOnly = true;
        } else {
            this.swipeOnly = false;
        }
        if (dictionary.containsKey("dpad")) {
            this.dpadOnly = true;
        } else {
            this.dpadOnly = false;
        }
        // Runs after initRotation may have shifted the position, so reset keeps that shift.
        saveState();
    }

    private static short[] toShortArray(int[] iArr) {
        short[] sArr = new short[iArr.length];
        for (int i = 0; i < iArr.length; i++) {
            sArr[i] = (short) iArr[i];
        }
        return sArr;
    }

    @Override
    public void update() {
    }

    /**
     * Every mesh is drawn at the object's position plus the offset, at its z. A failing mesh
     * prints its exception and the rest are still drawn.
     */
    protected void drawMeshes(PolygonSpriteBatch polygonSpriteBatch, float offsetX, float offsetY, float rotation, float scaleX, float scaleY, int r, int g, int b, int alpha) {
        int length = this.meshes.length;
        for (int i = 0; i < length; i++) {
            try {
                Sprite.drawPolygon(polygonSpriteBatch, this.meshes[i].texture, this.position.x + offsetX, this.position.y + offsetY, this.position.z, rotation, scaleX, scaleY, this.meshes[i].vertices, this.meshes[i].indices, r, g, b, alpha, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
        // Zero visibility skips drawing entirely.
        if (this.visibility != 0.0f) {
            float centerX = CameraManager.getCenterX();
            Position position2 = this.position;
            // The shift is the camera centre's distance from the object times moveSpeed, or zero
            // on a locked axis. With centre x 600, position.x 100 and speed 0.5, the meshes shift
            // 250.
            float f = (centerX - position2.x) * (this.lockedX ? 0.0f : this.moveSpeed);
            float f2 = (CameraManager.getCenterY() - this.position.y) * (this.lockedY ? 0.0f : this.moveSpeed);
            this.drawAlpha = this.colors[3];
            // Control mode 1 is swipe, 2 is dpad.
            if (this.swipeOnly) {
                if (InputDevice.instance.controls.getMode() == 1) {
                    // The alpha is the stored alpha times visibility, truncated: 255 at 0.5 gives
                    // 127. With both flags set, only the swipe branch is reached.
                    drawMeshes(polygonSpriteBatch, 0.0f - position.x + f, 0.0f - position.y + f2, this.rotation, this.scaleX, this.scaleY, this.colors[0], this.colors[1], this.colors[2], (int) (this.drawAlpha * this.visibility));
                }
            } else if (this.dpadOnly) {
                if (InputDevice.instance.controls.getMode() == 2) {
                    drawMeshes(polygonSpriteBatch, 0.0f - position.x + f, 0.0f - position.y + f2, this.rotation, this.scaleX, this.scaleY, this.colors[0], this.colors[1], this.colors[2], (int) (this.drawAlpha * this.visibility));
                }
            } else {
                drawMeshes(polygonSpriteBatch, 0.0f - position.x + f, 0.0f - position.y + f2, this.rotation, this.scaleX, this.scaleY, this.colors[0], this.colors[1], this.colors[2], (int) (this.drawAlpha * this.visibility));
            }
        }
    }

    /**
     * Needs the meshes already built and at least one vertex set.
     */
    public void initRotation(float[][][] fArr, Dictionary<String, String> dictionary) {
        float f;
        this.rotation = Float.parseFloat(dictionary.getOrDefault("rotation", "0"));
        // The buffer is sized from the first mesh and grown for a larger one; later meshes write
        // over the same slots by vertex index.
        this.vertices = new float[fArr[0].length * 5];
        float f2 = 0.0f;
        for (int i = 0; i < this.meshes.length; i++) {
            if (this.meshes[i].vertexCount * 5 > this.vertices.length) {
                this.vertices = new float[this.meshes[i].vertexCount * 5];
            }
            for (int i2 = 0; i2 < this.meshes[i].vertexCount; i2++) {
                float vertexX = this.meshes[i].getX(i2);
                float vertexY = this.meshes[i].getY(i2);
                // Each vertex is rotated by the negated rotation through GeometryUtils about the
                // mesh origin, and the mesh is updated in place.
                this.meshes[i].setVertexX(i2, GeometryUtils.offsetPoint(0.0f, 0.0f, vertexX, vertexY, -this.rotation));
                this.meshes[i].setVertexY(i2, GeometryUtils.offsetPointRotated(0.0f, 0.0f, vertexX, vertexY, -this.rotation));
                this.vertices[i2 * 5] = this.meshes[i].getX(i2);
                float[] fArr2 = this.vertices;
                // The copied y keeps zero for positive values and doubles the rest, so y -10 is
                // stored as -20.
                if (this.meshes[i].getY(i2) > 0.0f) {
                    f = 0.0f;
                } else {
                    f = this.meshes[i].getY(i2) * 2.0f;
                }
                fArr2[(i2 * 5) + 1] = f;
                // f2 ends as the doubled y of the last vertex, in loop order, whose y is below
                // zero.
                if (this.vertices[(i2 * 5) + 1] < 0.0f) {
                    f2 = this.vertices[(i2 * 5) + 1];
                }
            }
        }
        Position position = this.position;
        // The object moves by half that amount along the rotation. At rotation 0 with f2 -20, y
        // rises by 10 and x is unchanged.
        position.y += Math.abs(f2 / 2.0f) * GeometryUtils.cosDeg(this.rotation);
        Position position2 = this.position;
        position2.x = (Math.abs(f2 / 2.0f) * GeometryUtils.sinDeg(this.rotation)) + position2.x;
        this.size = GeometryUtils.distance(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
    }

    @Override
    public boolean intersects(Rectangle rectangle) {
        return this.minX < rectangle.right && this.maxX > rectangle.left && this.minY < rectangle.bottom && this.maxY > rectangle.top;
    }

    @Override
    public boolean applyAction(GameAction gameAction) {
        if (gameAction.params != null) {
            try {
                if (gameAction.params.has("visible")) {
                    boolean optBoolean = gameAction.params.optBoolean("visible");
                    if (!gameAction.params.has("step")) {
                        gameAction.params.put("step", (double) 0.05f);
                    }
                    if (!gameAction.params.has("lerp")) {
                        gameAction.params.put("lerp", 0.0f);
                    }
                    // Each call adds step (default 0.05) to the stored lerp and clamps it at 1.
                    // Visibility becomes lerp when fading in, or 1-lerp when fading out.
                    float optDouble = ((float) gameAction.params.optDouble("step")) + ((float) gameAction.params.optDouble("lerp"));
                    if (optDouble > 1.0f) {
                        optDouble = 1.0f;
                    }
                    gameAction.params.put("lerp", optDouble);
                    this.visibility = optBoolean ? optDouble : 1.0f - optDouble;
                    // Returns false until lerp reaches 1, so a fade with the default step needs
                    // about 20 calls. The stored lerp is then cleared for the next use.
                    if (optDouble != 1.0f) {
                        return false;
                    }
                    gameAction.params.put("lerp", 0);
                    return true;
                }
            } catch (Exception e) {
                // A failing lookup prints its exception and falls through to the base result,
                // true.
                e.printStackTrace();
            }
        }
        return super.applyAction(gameAction);
    }

    @Override
    public PolygonMesh[] getMeshes() {
        return meshes;
    }

    @Override
    public void reset() {
        super.reset();
        // After the base restores the transform, visibility returns to the constructor's
        // preMultiplyAlpha value.
        visibility = baseVisibility;
    }
}
