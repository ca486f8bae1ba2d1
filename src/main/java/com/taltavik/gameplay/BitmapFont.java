package com.taltavik.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;

/**
 * A game font: an AngelCode BMFont file (fontPath + ".fnt") with its page images beside it, read
 * flipped for the y-down screen space. Text is drawn tinted and scaled with its top-left corner at
 * (x, y). path is the folder part of fontPath and name the file name that the language switch
 * puts back together.
 */
public class BitmapFont {
    public String path;
    public String name;
    public float lineHeight;
    private final com.badlogic.gdx.graphics.g2d.BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();

    public BitmapFont(String fontPath, String name) throws IOException {
        FileHandle file = Gdx.files.internal(fontPath + ".fnt");
        if (!file.exists()) {
            throw new IOException("Font not found: " + file.path());
        }
        try {
            // true flips the glyphs so y grows downward, matching the y-down cameras in
            // GameSettings.
            this.font = new com.badlogic.gdx.graphics.g2d.BitmapFont(file, true);
        } catch (GdxRuntimeException e) {
            throw new IOException("Font could not be read: " + file.path(), e);
        }
        // Keeps the trailing slash: "fonts/en/main" gives "fonts/en/". A path without a slash
        // gives an empty folder part.
        this.path = fontPath.substring(0, fontPath.lastIndexOf('/') + 1);
        this.name = name;
        // Taken once at scale 1; drawString's scaling never changes this value.
        this.lineHeight = this.font.getLineHeight();
    }

    public float getLineHeight() {
        return this.lineHeight;
    }

    /**
     * The width of the text at scale 1.
     */
    public float getStringWidth(String text) {
        // Measured at scale 1, because drawString always puts the shared scale back to 1
        // afterwards.
        this.layout.setText(this.font, text);
        return this.layout.width;
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawString(text, batch, x, y, r, g, b, a, scale, scale);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        // The scale is held in the shared font data. It is reset below so later measurements and
        // draws do not inherit it.
        this.font.getData().setScale(scaleX, scaleY);
        // Channels run 0-255 and map to 0-1, so 255 gives full intensity.
        this.font.setColor(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f);
        this.font.draw(batch, text, x, y);
        this.font.getData().setScale(1.0f, 1.0f);
    }
}
