package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.Platform;
import com.taltavik.log.Logger;

import org.lwjgl.glfw.GLFW;

import java.lang.management.ManagementFactory;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The desktop side of the engine's Platform interface. Dialogs are Swing option panes; the
 * pressed button goes back to the game on its render thread.
 */
public class DesktopPlatform implements Platform {

	@Override
	public void setView(Object view) {
		// The desktop window draws itself; there is no view to hold.
	}

	@Override
	public void purchase(String message) {
		// There is no payment service on the desktop: every purchase is answered unpaid, so, as
		// with a failed payment on Android, nothing is granted.
		Logger.log("purchase of " + message + " answered unpaid");
	}

	@Override
	public void showChoiceDialog(final String title, final String message, final String[] items) {
		// Swing components must be built on the Swing event thread, not the render thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// items[0] is the default button, so an empty items array throws here.
				JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, items, items[0]);
				JDialog dialog = pane.createDialog(title);
				// As on Android, the dialog closes only through one of its buttons.
				dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				// The dialog is modal, so setVisible blocks. The loop reopens it until the value
				// is one of the items.
				int choice = -1;
				while (choice < 0) {
					dialog.setVisible(true);
					Object value = pane.getValue();
					for (int i = 0; i < items.length; i++) {
						// No break, so with duplicate labels the last match wins.
						if (items[i].equals(value)) {
							choice = i;
						}
					}
				}
				dialog.dispose();
				final int result = choice;
				// The answer goes back to the game on its render thread.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						GameApp.instance.onDialogResult(result);
					}
				});
			}
		});
	}

	@Override
	public void playCinematic(String videoName, boolean showButton) {
		// The desktop has no video player.
	}

	@Override
	public void setOption(String name, boolean value) {
	}

	/**
	 * As on Android, any connected gamepad or joystick counts.
	 */
	@Override
	public boolean hasGamepad() {
		for (int id = GLFW.GLFW_JOYSTICK_1; id <= GLFW.GLFW_JOYSTICK_LAST; id++) {
			if (GLFW.glfwJoystickPresent(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the length from the Ogg Vorbis file: the sample count in the last page's granule
	 * position over the sample rate in the identification header.
	 */
	@Override
	public int getAudioDuration(String path) {
		// Worked: "/music/theme" becomes "music/theme.ogg". A path that already ends in "ogg", dot
		// or not, is kept as it is.
		path = path.startsWith("/") ? path.substring(1) : path;
		path = path.endsWith("ogg") ? path : path + ".ogg";
		FileHandle file = Gdx.files.internal(path);
		// -1 for a missing file, and also when no page header is found.
		if (!file.exists()) {
			return -1;
		}
		byte[] data = file.readBytes();
		// The first page holds the identification packet: "\1vorbis", version, channels, rate.
		int header = 27 + (data[26] & 0xff);
		long rate = readLittleEndian(data, header + 12, 4);
		// Scans backwards, so the first "OggS" found is the last page. Its granule position at
		// offset 6 is the total sample count.
		for (int i = data.length - 27; i >= 0; i--) {
			if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
				long samples = readLittleEndian(data, i + 6, 8);
				// Multiplies before dividing to keep milliseconds: 2,646,000 samples at 44,100 Hz
				// give 60,000.
				return (int) (samples * 1000 / rate);
			}
		}
		return -1;
	}

	private static long readLittleEndian(byte[] data, int offset, int length) {
		long value = 0;
		// Starts from the highest byte, so bytes 44 AC 00 00 read as 0xAC44 = 44100.
		for (int i = length - 1; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	@Override
	public void invalidateView() {
		// The window is redrawn every frame anyway.
	}

	@Override
	public void login() {
		// There is no account service on the desktop.
	}

	@Override
	public void exitGame() {
		AnimRegistry.showDialogWithActions(1, getAppName(), "Do you want to exit the lab?", new String[]{"Yes", "No"}, new Runnable[]{new Runnable() {
			@Override
			public void run() {
				AnimRegistry.exitGame();
			}
		}});
	}

	@Override
	public String getAppName() {
		return "Barren Lab";
	}

	@Override
	public String getVersionName() {
		return "1.0";
	}

	@Override
	public void sendFeedback() {
		// Spaces become %20 so the subject stays a valid URI.
		Gdx.net.openURI("mailto:support@gamestudio.example?subject=" + (getAppName() + " v" + getVersionName() + " Desktop Feedback").replace(" ", "%20"));
	}

	@Override
	public void rateApp() {
		// The desktop game is not sold through a store that takes ratings.
	}

	@Override
	public String getDeviceModel() {
		return System.getProperty("os.name") + " " + System.getProperty("os.arch");
	}

	@Override
	public void onResume() {
	}

	@Override
	public int getTotalMemoryMb() {
		// The cast needs a JVM that supplies com.sun.management. The size comes in bytes, so
		// 17,179,869,184 gives 16384.
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		return (int) (os.getTotalMemorySize() / (1024 * 1024));
	}
}
