/*
 * Builds a GameApp on a TestPlatform and swaps its screenManager for a GameSettings subclass that
 * writes each key, pointer and dialog callback it receives into heard. Each test drives one of
 * GameApp's libGDX input entry points or a dialog, then compares the recorded calls. The mapped
 * key codes, the pointer scaling and the dialog ids are what the screens rely on.
 */
package com.taltavik.engine;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * What GameApp hands the screens: keys as the game's codes, pointers in 1280x720 screen pixels,
 * and dialog answers of dialogs without actions.
 */
public class GameAppInputTest {
	private final List<String> heard = new ArrayList<String>();
	private GameApp app;
	private TestPlatform platform;

	@Before
	public void setUp() {
		Headless.start();
		platform = new TestPlatform();
		app = new GameApp(platform);
		GameSettings.init();
		app.screenManager = new GameSettings() {
			@Override
			public void keyPressed(int keyCode) {
				heard.add("down " + keyCode);
			}

			@Override
			public void keyReleased(int keyCode) {
				heard.add("up " + keyCode);
			}

			@Override
			public void pointerPressed(int pointer, int x, int y) {
				heard.add("press " + pointer + " " + x + "," + y);
			}

			@Override
			public void dialogResult(int dialogId, int choice) {
				heard.add("dialog " + dialogId + " " + choice);
			}
		};
	}

	@Test
	public void keysBecomeGameCodes() {
		app.keyDown(Input.Keys.DPAD_LEFT);
		app.keyUp(Input.Keys.DPAD_LEFT);
		app.keyDown(Input.Keys.W);
		app.keyDown(Input.Keys.J);
		// Expected values are the game's own codes, not libGDX Input.Keys values; a key maps to
		// the same code on press and release, and W and J map to neighbouring codes.
		assertEquals("[down 116, up 116, down 153, down 154]", heard.toString());
	}

	@Test
	public void leftControlIsPressedAndReleasedLikeTheRightOne() {
		app.keyDown(Input.Keys.CONTROL_LEFT);
		app.keyUp(Input.Keys.CONTROL_LEFT);
		assertEquals("[down 172, up 172]", heard.toString());
	}

	@Test
	public void pointersAreScaledToTheScreen() {
		// Resized to twice 1280x720, so each coordinate is halved: (640, 1080) becomes (320, 540).
		// The pointer index 1 passes through unchanged.
		app.resize(2560, 1440);
		app.touchDown(640, 1080, 1, 0);
		assertEquals("[press 1 320,540]", heard.toString());
	}

	@Test
	public void dialogWithoutActionsAnswersTheScreens() {
		// No actions are given, so the chosen button index reaches the screen manager's
		// dialogResult under the dialog's own id, 101.
		AnimRegistry.showDialog(101, "Barren Lab", "Buy a key card?", new String[]{"Yes", "No"});
		platform.answer(0);
		assertEquals("[dialog 101 0]", heard.toString());
	}

	@Test
	public void okDialogAnswersUnderItsOwnId() {
		// An OK dialog answers the same way, with its single button's index 0.
		app.showOkDialog(7, "Barren Lab", "Level saved");
		platform.answer(0);
		assertEquals("[dialog 7 0]", heard.toString());
	}
}
