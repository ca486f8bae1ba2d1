package com.taltavik.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.log.Logger;

import java.io.IOException;

/**
 * An image (a texture or a part of one) and the static calls that draw images, text, lines and
 * rectangles. Coordinates are pixels of the y-down 1280x720 screen (or the y-down world), so
 * (x, y) is an image's top-left corner; colours are r, g, b, a from 0 to 255. A positive rotation
 * turns counter-clockwise on screen: the batch turns clockwise on the y-down cameras, so the
 * draws hand it the negated angle.
 */
public class Sprite {
    // Groups a Sprite can be loaded into. Textures of the level depth layers are kept apart.
    public static ResourceLoader defaultLoader;
    public static ResourceLoader backLoader;
    public static ResourceLoader middleLoader;
    public static ResourceLoader frontLoader;
    // Textures loaded without a group; they live until disposeAll.
    private static ResourceLoader sharedLoader;

    // Settings taken by the Sprites built while they are set; resetState puts them back.
    public static boolean pixelSnap;
    /**
     * Drawn size is pixels times scale: a 200x100 image at 0.5 draws 100x50.
     */
    public static float defaultScale = 1;

    public static BitmapFont defaultFont;
    // image path -> "width:height" the image had before it was scaled down
    public static Dictionary<String, String> dimensionFiles;
    // image path -> path of the image to load instead
    public static Dictionary<String, String> pathOverrides;

    /**
     * A 1x1 white texture tinted by the packed colour for rectangles and lines; null from
     * disposeAll until init.
     */
    private static Texture whitePixel;
    /**
     * Scratch objects shared by every draw; draws that use them must not overlap.
     */
    private static final TextureRegion tmpRegion = new TextureRegion();
    private static final Matrix4 savedMatrix = new Matrix4();
    private static final Matrix4 drawMatrix = new Matrix4();
    /**
     * Grows to the largest vertex array drawn so far and never shrinks.
     */
    private static float[] polygonVertices = new float[500];

    public String id;
    public String path;
    // The image as drawn: its region of the texture, flipped for the y-down cameras, and its size.
    public com.badlogic.gdx.graphics.g2d.Sprite bitmap;
    private TextureRegion source;

    /**
     * Loads an image without a group. A path without an extension gets ".png"; ".tex" images
     * (textures that meshes repeat) are image files too.
     */
    public Sprite(String path) {
        this(path, null);
    }

    /**
     * Loads an image into a group, which releases it with its other images.
     */
    public Sprite(String path, ResourceLoader loader) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // The last dot must come after the last slash: "a.b/c" becomes "a.b/c.png", while "c.tex"
        // is kept.
        if (path.lastIndexOf('.') <= path.lastIndexOf('/')) {
            path += ".png";
        }
        this.path = path;
        this.id = path;
        // A null loader means sharedLoader; pixelSnap and defaultScale are read now, not at draw
        // time.
        Texture texture = (loader != null ? loader : sharedLoader).load(path, pixelSnap);
        setSource(new TextureRegion(texture), defaultScale);
    }

    /**
     * Wraps a texture as it is, e.g. a frame buffer's.
     */
    public Sprite(Texture texture) {
        this.path = "";
        // The GL handle keeps the ids of different textures apart; such a Sprite has no path.
        this.id = "texture" + texture.getTextureObjectHandle();
        setSource(new TextureRegion(texture), 1);
    }

    /**
     * Used by region, which sets every field itself.
     */
    private Sprite() {
    }

    private void setSource(TextureRegion region, float scale) {
        source = region;
        bitmap = new com.badlogic.gdx.graphics.g2d.Sprite(region);
        // Flipped so the image shows upright under the y-down cameras.
        bitmap.flip(false, true);
        bitmap.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
    }

    /**
     * @return a Sprite of a part of another Sprite's image, in that image's pixels
     */
    public static Sprite region(Sprite image, int x, int y, int width, int height) {
        Sprite sprite = new Sprite();
        sprite.path = image.path;
        sprite.id = image.id;
        // Keeps the parent's scale: a 256-pixel image drawn 128 wide gives 0.5, so a 64-pixel part
        // draws 32 wide.
        sprite.setSource(new TextureRegion(image.source, x, y, width, height), image.bitmap.getWidth() / image.source.getRegionWidth());
        return sprite;
    }

    public int getWidth() {
        // Truncates: a drawn width of 100.5 reports 100.
        return (int) bitmap.getWidth();
    }

    public int getHeight() {
        return (int) bitmap.getHeight();
    }

    /**
     * Sets how the texture is sampled outside 0..1: 1 repeats it (the ".tex" textures that
     * meshes scroll and tile), 2 clamps it to its edge.
     */
    public void setWrap(int u, int v) {
        // Anything but 1 clamps, not only 2.
        final Texture.TextureWrap wrapU = u == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge;
        final Texture.TextureWrap wrapV = v == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge;
        // GL state: set on the main thread, before the next frame draws with it
        GeometryUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                source.getTexture().setWrap(wrapU, wrapV);
            }
        });
    }

    public static void init() {
        defaultLoader = new ResourceLoader("DEFAULT", 2048, 2048, 2, true);
        backLoader = new ResourceLoader("BACK", 2048, 2048, 2, true);
        middleLoader = new ResourceLoader("MIDDLE", 2048, 2048, 2, true);
        frontLoader = new ResourceLoader("FRONT", 2048, 2048, 2, true);
        sharedLoader = new ResourceLoader("SHARED", 2048, 2048, 2, true);
        dimensionFiles = new Dictionary<String, String>();
        pathOverrides = new Dictionary<String, String>();
        // Before any image loads, so the first Sprites get pixelSnap false and scale 1.
        resetState();

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        whitePixel = new Texture(pixmap);
        // The texture has been made from the pixmap, so the pixmap is no longer needed.
        pixmap.dispose();

        try {
            defaultFont = new BitmapFont("GUI/startScreen/font/font", "font");
        } catch (IOException e) {
            // On failure defaultFont stays null, and the text calls and getFontHeight cannot be
            // used.
            Logger.logException("default font", e);
        }
    }

    /**
     * Releases every texture.
     */
    public static void disposeAll() {
        ResourceLoader.disposeAll();
        if (whitePixel != null) {
            whitePixel.dispose();
            whitePixel = null;
        }
    }

    /**
     * @return true if the image has been loaded already
     */
    public static boolean exists(String path) {
        // Keys are the normalised paths the constructor uses, e.g. "a.png", not "/a".
        return ResourceLoader.isLoaded(path);
    }

    public static void resetState() {
        pixelSnap = false;
        defaultScale = 1;
    }

    /**
     * Draws what has been queued so far.
     */
    public static void flush() {
        GameApp.instance.spriteBatch.flush();
    }

    /**
     * Puts the batch's colour and blending back to plain drawing.
     */
    public static void resetDrawState() {
        PolygonSpriteBatch batch = GameApp.instance.spriteBatch;
        batch.setColor(Color.WHITE);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static float getFontHeight() {
        return defaultFont.getLineHeight();
    }

    public static void draw(PolygonSpriteBatch batch, Sprite sprite, float x, float y) {
        // Draws at the Sprite's scaled size; bitmap's own position is not used.
        batch.draw(sprite.bitmap, x, y, sprite.bitmap.getWidth(), sprite.bitmap.getHeight());
    }

    /**
     * Draws a Sprite tinted.
     */
    public static void draw(PolygonSpriteBatch batch, Sprite sprite, int x, int y, int r, int g, int b, int a) {
        // The previous colour is restored, so the tint affects only this image.
        float color = batch.getPackedColor();
        batch.setPackedColor(Color.toFloatBits(r, g, b, a));
        draw(batch, sprite, x, y);
        batch.setPackedColor(color);
    }

    /**
     * Draws a Sprite rotated (degrees) and scaled about an origin given from its top-left corner.
     */
    public static void draw(PolygonSpriteBatch batch, Sprite sprite, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        batch.draw(sprite.bitmap, x, y, originX, originY, sprite.bitmap.getWidth(), sprite.bitmap.getHeight(), scaleX, scaleY, -rotation);
    }

    /**
     * Draws a part of a Sprite (srcWidth or srcHeight -1: the whole image) tinted, rotated and
     * scaled about an origin given from its top-left corner.
     */
    public static void draw(PolygonSpriteBatch batch, Sprite sprite, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight,
                            int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
        TextureRegion region = sprite.bitmap;
        float width = sprite.bitmap.getWidth();
        float height = sprite.bitmap.getHeight();
        if (srcWidth != -1 && srcHeight != -1) {
            // Drawn width 128 over 256 region pixels gives 0.5, so a 64x32 part draws 32x16.
            float scale = width / sprite.source.getRegionWidth();
            tmpRegion.setRegion(sprite.source, srcX, srcY, srcWidth, srcHeight);
            // The region is rebuilt unflipped from source on every call, so it is flipped each
            // time like bitmap.
            tmpRegion.flip(false, true);
            region = tmpRegion;
            width = srcWidth * scale;
            height = srcHeight * scale;
        }
        float color = batch.getPackedColor();
        batch.setPackedColor(Color.toFloatBits(r, g, b, a));
        batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, -rotation);
        batch.setPackedColor(color);
    }

    /**
     * Draws a textured polygon. The vertices are x, y, packed colour, u, v; they are scaled,
     * rotated (degrees) and moved to (x, y). z is the depth: callers have moved x and y by it
     * already, and the 2D batch has no depth. Without vertex colours every vertex gets the tint.
     */
    public static void drawPolygon(PolygonSpriteBatch batch, Sprite texture, float x, float y, float z, float rotation, float scaleX, float scaleY,
                                   float[] vertices, short[] triangles, int r, int g, int b, int a, boolean vertexColors) {
        // Grown before the loop so the whole input fits.
        if (polygonVertices.length < vertices.length) {
            polygonVertices = new float[vertices.length];
        }
        float cos = MathUtils.cosDeg(rotation);
        // cos is the same for ±rotation; sin uses -rotation. At 90, vertex (1, 0) goes to (x, y -
        // 1), upward on the y-down screen, so the turn is counter-clockwise.
        float sin = MathUtils.sinDeg(-rotation);
        float tint = Color.toFloatBits(r, g, b, a);
        // Trailing floats short of a full vertex are skipped: 12 floats give 2 vertices.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            float vx = vertices[i] * scaleX;
            float vy = vertices[i + 1] * scaleY;
            polygonVertices[i] = x + vx * cos - vy * sin;
            polygonVertices[i + 1] = y + vx * sin + vy * cos;
            polygonVertices[i + 2] = vertexColors ? vertices[i + 2] : tint;
            polygonVertices[i + 3] = vertices[i + 3];
            polygonVertices[i + 4] = vertices[i + 4];
        }
        // Only whole vertices are passed: 12 floats send 10.
        batch.draw(texture.source.getTexture(), polygonVertices, 0, vertices.length - vertices.length % 5, triangles, 0, triangles.length);
    }

    /**
     * Fills a rectangle.
     */
    public static void fillRect(PolygonSpriteBatch batch, int x, int y, int width, int height, int r, int g, int b, int a) {
        float color = batch.getPackedColor();
        batch.setPackedColor(Color.toFloatBits(r, g, b, a));
        batch.draw(whitePixel, x, y, width, height);
        batch.setPackedColor(color);
    }

    /**
     * Draws the one-pixel outline of a rectangle.
     */
    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float width, float height, int r, int g, int b, int a) {
        float color = batch.getPackedColor();
        batch.setPackedColor(Color.toFloatBits(r, g, b, a));
        // Top and bottom take the full width; the sides leave out those rows, so no corner pixel
        // is drawn twice under alpha.
        batch.draw(whitePixel, x, y, width, 1);
        batch.draw(whitePixel, x, y + height - 1, width, 1);
        // For height 4 the sides start at y + 1 and are 2 high.
        batch.draw(whitePixel, x, y + 1, 1, height - 2);
        batch.draw(whitePixel, x + width - 1, y + 1, 1, height - 2);
        batch.setPackedColor(color);
    }

    /**
     * Draws a line of a thickness in pixels.
     */
    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int thickness, int r, int g, int b, int a) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float color = batch.getPackedColor();
        batch.setPackedColor(Color.toFloatBits(r, g, b, a));
        tmpRegion.setRegion(whitePixel);
        // Rotates about the left end's middle, and y is moved up by half the thickness so the line
        // is centred on the path. The angle is not negated: atan2 already works in y-down
        // coordinates.
        batch.draw(tmpRegion, x1, y1 - thickness / 2f, 0, thickness / 2f, length, thickness, 1, 1, MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees);
        batch.setPackedColor(color);
    }

    /**
     * Draws text in the default font with its top-left corner at (x, y), or its top centre if
     * centred.
     */
    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale, boolean centred) {
        if (centred) {
            // Centring moves x back by half the scaled width: 200 wide at scale 1.5 moves 150.
            x -= defaultFont.getStringWidth(text) * scale / 2;
        }
        defaultFont.drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale) {
        drawText(batch, text, x, y, r, g, b, a, scale, false);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        drawText(batch, text, x, y, r, g, b, a, 1, false);
    }

    /**
     * Draws white text at a world position seen from a camera position.
     */
    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, Position cameraOffset) {
        // World position minus camera position gives the screen position.
        drawText(batch, text, x - cameraOffset.x, y - cameraOffset.y, 255, 255, 255, 255, 1, false);
    }

    /**
     * Draws text rotated (degrees) about (x, y); the origin is given from the text's top-left
     * corner.
     */
    public static void drawTextTransformed(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a,
                                           float scale, float originX, float originY, float rotation) {
        savedMatrix.set(batch.getTransformMatrix());
        // Translate, then rotate, so the turn is about (x, y); the text is then drawn at -origin
        // so the origin point lands there.
        drawMatrix.set(savedMatrix).translate(x, y, 0).rotate(0, 0, 1, -rotation);
        batch.setTransformMatrix(drawMatrix);
        drawText(batch, text, -originX, -originY, r, g, b, a, scale, false);
        // The saved transform is put back, so later draws are not rotated.
        batch.setTransformMatrix(savedMatrix);
    }
}
