package com.taltavik.riextensions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.player.state.Player;
import com.taltavik.riextensions.utilities.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers of the Android tests: the render thread never runs under Robolectric, so the tasks
 * posted to it are run here by hand.
 */
public class TestSupport {

	/** Runs the tasks posted to the render thread (Gdx.app.postRunnable), and those they post. */
	public static void runRenderTasks(AndroidApplication app) {
		// At most 10 rounds, so tasks that keep posting new ones cannot loop forever.
		for (int round = 0; round < 10; round++) {
			Array<Runnable> tasks;
			// The queue is copied and cleared under its lock, so tasks that post more add to a
			// fresh queue rather than to the list being run.
			synchronized (app.getRunnables()) {
				tasks = new Array<Runnable>(app.getRunnables());
				app.getRunnables().clear();
			}
			if (tasks.size == 0)
				return;
			for (Runnable task : tasks)
				task.run();
		}
	}

	/** Idles the main looper until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Idling runs whatever was posted to the main looper before the condition is checked.
			// One last check follows once the time is up, so a result that arrives late still
			// counts.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	public static Button findButton(View root, String text) {
		// contentEquals compares the text whatever CharSequence holds it. Children are searched
		// depth first, and the first match in child order wins.
		if (root instanceof Button && text.contentEquals(((Button) root).getText()))
			return (Button) root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = findButton(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static boolean showsText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return true;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (showsText(group.getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	/**
	 * Puts a world with a player in MainScreen.world without loading a level: both are made
	 * without running their constructors, so only the key-card count of the player is usable.
	 */
	public static void worldWithPlayer() throws Exception {
		// allocateInstance makes objects without calling any constructor, so every field keeps its
		// default value of null, zero or false.
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field f = unsafeClass.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
		MainScreen.world = (ActorUtil) allocate.invoke(f.get(null), ActorUtil.class);
		MainScreen.world.player = (Player) allocate.invoke(f.get(null), Player.class);
	}

	/** Forgets the extension preferences cached from an earlier test's activity. */
	public static void forgetExtensionPrefs() throws Exception {
		Field f = Utility.class.getDeclaredField("preferences");
		f.setAccessible(true);
		// With the cache cleared, the preferences are looked up again rather than reused from an
		// earlier activity.
		f.set(null, null);
	}
}
