package com.taltavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.junit.Before;
import org.junit.Test;

/**
 * Images as LevelLoader and the screens load them: a path without an extension is a PNG, a group
 * releases its images together, and LevelLoader's ".tex" fallback asks whether an image is loaded.
 */
public class SpriteTest {
	private String dir;

	@Before
	public void setUp() {
		Headless.start();
		new GameApp(new TestPlatform());
		Sprite.init();
		// Image paths are relative to the assets root (a leading "/" is dropped): here the working
		// directory.
		dir = "target/engine-sprite-test";
		// The image is 8 by 4, so the size checks can tell width from height.
		Pixmap pixmap = new Pixmap(8, 4, Pixmap.Format.RGBA8888);
		PixmapIO.writePNG(Gdx.files.local(dir + "/sheet.png"), pixmap);
		pixmap.dispose();
	}

	@Test
	public void pathWithoutExtensionLoadsThePng() {
		Sprite sprite = new Sprite(dir + "/sheet");
		// ".png" is appended to a path without an extension.
		assertEquals(dir + "/sheet.png", sprite.path);
		assertEquals(8, sprite.getWidth());
		assertEquals(4, sprite.getHeight());
	}

	@Test
	public void groupReleasesItsImagesTogether() {
		ResourceLoader group = new ResourceLoader("VIEW_HELP", 2048, 2048, 4, true);
		assertFalse(Sprite.exists(dir + "/sheet.png"));
		new Sprite(dir + "/sheet.png", group);
		assertTrue(Sprite.exists(dir + "/sheet.png"));
		// Disposing the group unloads its image, so exists() turns false.
		group.dispose();
		assertFalse(Sprite.exists(dir + "/sheet.png"));
	}

	@Test
	public void regionIsCutFromTheImage() {
		// SpriteSheet cuts its frames this way, and renames them after the entry.
		Sprite region = Sprite.region(new Sprite(dir + "/sheet.png", Sprite.defaultLoader), 2, 1, 3, 2);
		// A 3 by 2 region cut at (2, 1), inside the 8 by 4 sheet.
		assertEquals(3, region.getWidth());
		assertEquals(2, region.getHeight());
		// The region keeps the sheet's path as its id until SpriteSheet renames it.
		assertEquals(dir + "/sheet.png", region.id);
	}
}
