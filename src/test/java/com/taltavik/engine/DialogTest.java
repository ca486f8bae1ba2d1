package com.taltavik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.junit.Before;
import org.junit.Test;

/**
 * The confirm dialogs (exit, purchases): the pressed button's action runs on the render thread,
 * a button without an action only closes the dialog.
 */
public class DialogTest {
	private TestPlatform platform;
	private int[] runs;

	@Before
	public void setUp() {
		Headless.start();
		platform = new TestPlatform();
		new GameApp(platform);
		// One counter per button: runs[i] counts how often button i's action ran.
		runs = new int[2];
	}

	private Runnable count(final int i) {
		return new Runnable() {
			@Override
			public void run() {
				runs[i]++;
			}
		};
	}

	@Test
	public void pressedButtonRunsItsActionOnTheRenderThread() {
		AnimRegistry.showDialogWithActions(1, "Barren Lab", "Do you want to exit the lab?", new String[]{"Yes", "No"},
				new Runnable[]{count(0), count(1)});
		assertArrayEquals(new String[]{"Barren Lab", "Do you want to exit the lab?", "Yes", "No"}, platform.lastDialog);

		// Button 1 is "No". Its action is posted to the render thread and runs only in
		// runPending().
		platform.answer(1);
		assertEquals("posted, not run at once", 0, runs[1]);
		Headless.runPending();
		assertEquals(0, runs[0]);
		assertEquals(1, runs[1]);
	}

	@Test
	public void buttonWithoutActionOnlyCloses() {
		// The exit dialog: only "Yes" has an action.
		AnimRegistry.showDialogWithActions(1, "Barren Lab", "Do you want to exit the lab?", new String[]{"Yes", "No"},
				new Runnable[]{count(0)});
		// Button 1 has no entry in the action array, so pressing it must run nothing, not even
		// button 0's action.
		platform.answer(1);
		Headless.runPending();
		assertEquals(0, runs[0]);
	}
}
