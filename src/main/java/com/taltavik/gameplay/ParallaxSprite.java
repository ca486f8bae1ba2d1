/*
 * One sprite placed at a depth, drawn with a parallax shift relative to the camera centre. The
 * constructor sizes a box from the sprite and its scale and rotates the corners. It takes the
 * axis-aligned bounds of the result and widens them for depths within ±1000, as the mesh object
 * does. Colors given as 0 to 1 floats are stored as 0 to 255 ints.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.newgameproject.camera.CameraManager;

public class ParallaxSprite extends DisplayEntity {
    public Sprite sprite;
    public float[] scale;
    public int[] colors;
    private float width;
    private float height;
    float originalLeft;
    float originalRight;
    float originalBottom;
    float originalTop;
    private float parallaxFactor;
    private final boolean lockedX;
    private final boolean lockedY;

    public ParallaxSprite(String text, Sprite sprite2, float[] fArr, float[] fArr2, float f, float[] fArr3, float[] fArr4, Dictionary<String, String> dictionary) {
        super(fArr2);
        this.typeId = 3;
        this.name = text;
        this.sprite = sprite2;
        this.position = new Position(fArr[0], fArr[1], fArr[2]);
        this.rotation = f;
        this.scale = fArr3;
        // Truncated, so 0.5 gives 127.
        this.colors = new int[]{(int) (fArr4[0] * 255.0f), (int) (fArr4[1] * 255.0f), (int) (fArr4[2] * 255.0f), (int) (fArr4[3] * 255.0f)};
        this.width = sprite2.getWidth();
        this.height = sprite2.getHeight();
        float f2 = fArr[0];
        float f3 = this.width;
        float f4 = fArr3[0];
        // Half the sprite size times |scale| around the position. With x 100, width 64 and scale
        // 2, this gives 36 to 164.
        this.minX = f2 - ((f3 / 2.0f) * Math.abs(f4));
        this.maxX = fArr[0] + ((f3 / 2.0f) * Math.abs(f4));
        float f5 = fArr[1];
        float f6 = this.height;
        float f7 = fArr3[1];
        this.minY = f5 - ((f6 / 2.0f) * Math.abs(f7));
        this.maxY = fArr[1] + ((f6 / 2.0f) * Math.abs(f7));
        this.originalLeft = this.minX;
        this.originalRight = this.maxX;
        this.originalBottom = this.minY;
        this.originalTop = this.maxY;
        // Depth within ±20 does not scroll. Depth -300 gives a factor of 0.3.
        if (Math.abs(fArr[2]) > 20.0f) {
            this.parallaxFactor = (-fArr[2]) / 1000.0f;
        } else {
            this.parallaxFactor = 0.0f;
        }
        this.lockedX = dictionary.getOrDefault("lockX", "false").equals("true");
        this.lockedY = dictionary.getOrDefault("lockY", "false").equals("true");
        this.properties = dictionary;
        // The corners are rotated by -|rotation| about the sprite's position, so a negative
        // rotation gives the same box as its positive. The axis-aligned box around them replaces
        // the unrotated bounds and the originals.
        float f9 = -Math.abs(f);
        Position[] positionArr = {new Position(this.maxX, this.minY), new Position(this.minX, this.minY), new Position(this.maxX, this.maxY), new Position(this.minX, this.maxY)};
        Position position = new Position();
        for (int i = 0; i < 4; i++) {
            position.x = GeometryUtils.offsetPoint(fArr[0], fArr[1], positionArr[i].x, positionArr[i].y, f9);
            position.y = GeometryUtils.offsetPointRotated(fArr[0], fArr[1], positionArr[i].x, positionArr[i].y, f9);
            float f10 = position.x;
            positionArr[i].x = f10;
            positionArr[i].y = position.y;
        }
        float[] fArr5 = {-1.0f, -1.0f, -1.0f, -1.0f};
        computeBounds(fArr5, positionArr);
        float f11 = fArr5[0];
        float f12 = fArr5[1];
        float f13 = fArr5[2];
        float f14 = fArr5[3];
        this.minX = f11;
        this.maxX = f12;
        this.minY = f13;
        this.maxY = f14;
        this.originalLeft = f11;
        this.originalRight = f12;
        this.originalTop = f14;
        this.originalBottom = f13;
        if (Math.abs(fArr[2]) <= 1000.0f) {
            float abs = Math.abs(fArr[2]);
            // Unlike the mesh object, this widening uses the unscaled sprite size. At depth 500
            // the factor is 1 and each side grows by (1920+width)/2.
            float f16 = abs / (1000.0f - abs) * (1920.0f + this.width) / 2.0f;
            this.minX -= f16;
            this.maxX = f16 + this.maxX;
            float f18 = abs / (1000.0f - abs) * (1080.0f + this.height) / 2.0f;
            this.minY -= f18;
            this.maxY = f18 + this.maxY;
        }
        saveState();
    }

    /**
     * Writes minX, maxX, minY and maxY, in that order, from the points. It seeds from the first
     * point, so the array must not be empty.
     */
    private void computeBounds(float[] fArr, Position[] positionArr) {
        fArr[0] = positionArr[0].x;
        fArr[1] = positionArr[0].x;
        fArr[2] = positionArr[0].y;
        fArr[3] = positionArr[0].y;
        for (int i = 0; i < positionArr.length; i++) {
            if (positionArr[i].x < fArr[0]) {
                fArr[0] = positionArr[i].x;
            }
            if (positionArr[i].x > fArr[1]) {
                fArr[1] = positionArr[i].x;
            }
            if (positionArr[i].y < fArr[2]) {
                fArr[2] = positionArr[i].y;
            }
            if (positionArr[i].y > fArr[3]) {
                fArr[3] = positionArr[i].y;
            }
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
        // The parallax shift is the camera centre's distance from the sprite times the factor,
        // zeroed on a locked axis.
        float offsetX = (CameraManager.getCenterX() - this.position.x) * (this.lockedX ? 0.0f : this.parallaxFactor);
        float f2 = CameraManager.getCenterY() - this.position.y;
        float f3 = (this.lockedY ? 0.0f : this.parallaxFactor) * f2;
        // The sprite's corner is its position minus half its size and minus the view origin, plus
        // the shift, truncated to whole pixels. Rotation and scale pivot on half the size.
        Sprite.draw(polygonSpriteBatch, this.sprite, (int) (offsetX + (this.position.x - this.width / 2.0f - position.x)), (int) (f3 + (this.position.y - this.height / 2.0f - position.y)), -1, -1, -1, -1, this.colors[0], this.colors[1], this.colors[2], this.colors[3], this.width / 2.0f, this.height / 2.0f, this.rotation, this.scale[0], this.scale[1]);
        // Runs after the sprite, so a subclass overlay draws on top.
        drawOverlay(polygonSpriteBatch, position);
    }

    @Override
    public boolean intersects(Rectangle rectangle) {
        return this.minX < rectangle.right && this.maxX > rectangle.left && this.minY < rectangle.bottom && this.maxY > rectangle.top;
    }
}
