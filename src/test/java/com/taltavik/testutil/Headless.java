package com.taltavik.testutil;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.engine.GameApp;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.ScreenTestSupport;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * libGDX's headless backend for tests, with a GL20 stand-in. The backend's own loop is not run:
 * the test thread is the render thread, calls the game's methods itself and runs what was posted
 * to the render thread with {@link #runPending()}.
 */
public final class Headless {
	private static HeadlessApplication app;

	private Headless() {
	}

	/**
	 * Starts the backend once per JVM; Gdx.files, audio, net, preferences and gl are set after.
	 */
	public static synchronized void start() {
		// the test thread is the render thread: textures are made on it
		GameApp.mainThreadId = Thread.currentThread().getId();
		// The thread id above is set on every call, before this return, so a later caller on
		// another thread becomes the render thread too.
		if (app != null) {
			return;
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// No render loop: the backend thread only runs create() of an empty listener and ends.
		config.updatesPerSecond = -1;
		config.preferencesDirectory = ".prefs-taltavik-test/";
		// dispose() is the listener's last call on the backend thread; waiting for it means that
		// thread has finished its start-up before gl is set below.
		final CountDownLatch done = new CountDownLatch(1);
		app = new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void dispose() {
				done.countDown();
			}
		}, config);
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		Gdx.gl = Gdx.gl20 = fakeGl();
	}

	/**
	 * Area 1 loaded with Joe in it, as a level starts, in a new game with English texts; the world
	 * returned is the main screen's.
	 */
	public static ActorUtil loadLevelOne() {
		start();
		new GameApp(new TestPlatform());
		GameApp.mainThreadId = Thread.currentThread().getId();
		GameInitializer.initialize();
		Localization.init(Localization.Language.english);
		MainScreen.instance = ScreenTestSupport.allocate(MainScreen.class);
		ActorUtil world = new ActorUtil(MainScreen.instance);
		MainScreen.world = world;
		world.loadLevel(1);
		return world;
	}

	/**
	 * Runs the tasks posted with Gdx.app.postRunnable, on the calling thread.
	 */
	public static void runPending() {
		// app is set only by start(), so calling this before it throws a NullPointerException.
		app.executeRunnables();
	}

	/**
	 * A GL20 that draws nothing: gen and create calls hand out ids, shader, program and frame
	 * buffer queries answer success, everything else answers 0, false or "".
	 */
	public static GL20 fakeGl() {
		final AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.startsWith("glGen") || name.equals("glCreateShader") || name.equals("glCreateProgram")) {
				// Ids start at 1, so 0, which GL keeps for no object, is never handed out.
				if (method.getReturnType() == int.class) {
					return ids.incrementAndGet();
				}
				// glGenTextures(n, IntBuffer) and the like fill the buffer
				IntBuffer buffer = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					buffer.put(buffer.position() + i, ids.incrementAndGet());
				}
				return null;
			}
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				// Only compile and link status read 1; any other parameter, such as a log length,
				// reads 0.
				boolean success = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
				((IntBuffer) args[2]).put(0, success ? 1 : 0);
				return null;
			}
			if (name.equals("glCheckFramebufferStatus")) {
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			}
			// Everything else falls through to zero answers: glGetError gives 0, which is
			// GL_NO_ERROR; object and void results are null.
			Class<?> type = method.getReturnType();
			if (type == boolean.class) {
				return false;
			}
			if (type == int.class) {
				return 0;
			}
			if (type == float.class) {
				return 0f;
			}
			if (type == String.class) {
				return "";
			}
			return null;
		});
	}
}
