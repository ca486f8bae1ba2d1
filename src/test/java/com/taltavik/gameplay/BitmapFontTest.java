package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.testutil.Headless;

/**
 * The game fonts: the language switch rebuilds a font's file from its folder and name, a missing
 * font fails with the IOException the screens catch, and scaled drawing leaves the measuring scale
 * alone.
 */
public class BitmapFontTest {

    @BeforeClass
    public static void start() {
        // Started once for the class; every test here loads fonts.
        Headless.start();
    }

    @Test
    public void folderAndNameRebuildTheFontFile() throws IOException {
        BitmapFont font = new BitmapFont("GUI/startScreen/font/font", "font");
        // path keeps the trailing slash, so path + name rebuilds the file argument.
        assertEquals("GUI/startScreen/font/", font.path);
        assertEquals("font", font.name);
        // Localization puts the English font back together as path + name
        BitmapFont again = new BitmapFont(font.path + font.name, font.name);
        assertEquals(font.getLineHeight(), again.getLineHeight(), 0f);
        assertTrue(font.getLineHeight() > 0);

        BitmapFont chinese = new BitmapFont("GUI/credits/fonts/chinese_smallON", "smallON");
        assertEquals("GUI/credits/fonts/", chinese.path);
        // name is kept as given: "smallON" is not the file's last segment, "chinese_smallON".
        assertEquals("smallON", chinese.name);
    }

    @Test
    public void missingFontIsAnIOException() {
        try {
            new BitmapFont("fonts/none", "none");
            // Reached only if the constructor returns instead of throwing.
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void widthGrowsWithTextAndScaledDrawingKeepsScaleOne() throws IOException {
        BitmapFont font = new BitmapFont("fonts/A", "A");
        float one = font.getStringWidth("A");
        float three = font.getStringWidth("AAA");
        assertTrue(one > 0);
        // A loose bound: three glyphs need only be wider than two.
        assertTrue(three > 2 * one);

        PolygonSpriteBatch batch = new PolygonSpriteBatch();
        batch.begin();
        font.drawString("AAA", batch, 10, 10, 255, 255, 255, 255, 2f);
        font.drawString("AAA", batch, 10, 10, 255, 0, 0, 128, 1.5f, 0.5f);
        batch.end();
        // The widths before and after the scaled draws must match, so drawing leaves the measuring
        // scale unchanged.
        assertEquals(three, font.getStringWidth("AAA"), 0f);
    }
}
