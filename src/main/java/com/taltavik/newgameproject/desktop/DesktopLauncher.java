/*
 * Runs GameApp with a DesktopPlatform in an LWJGL3 window titled with that platform's app name, at
 * 60 frames per second while in the foreground.
 */
package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.engine.GameApp;

/**
 * The desktop start: the game in a 1280x720 window.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		DesktopPlatform platform = new DesktopPlatform();
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(platform.getAppName());
		config.setWindowedMode(1280, 720);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new GameApp(platform), config);
	}
}
