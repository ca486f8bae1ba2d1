/*
 * A level area, type 24, that plays a music track while the camera centre is inside it. Each
 * update checks the camera centre against two rectangles centred on the zone's point. Inside the
 * inner one the volume is 1. In the border between inner and outer the volume scales with
 * horizontal distance from the nearer outer edge. Outside the outer one the track stops. The zone
 * draws nothing.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.MusicTrack;
import com.taltavik.gameobject.GameContext;
import com.taltavik.newgameproject.camera.CameraManager;

public class MusicZone extends GameObject {
	MusicTrack music;
	Rectangle outerBounds;
	Rectangle innerBounds;
	Rectangle emptyBounds;
	GameContext game;

	public MusicZone(String name, float[] center, float[] rect, Dictionary<String, String> p, GameContext gameContext) {
		this.name = name;
		typeId = 24;
		position = new Position(center[0], center[1]);
		minX = center[0] + rect[0];
		minY = center[1] + rect[1];
		maxX = center[0] + rect[2];
		maxY = center[1] + rect[3];
		// Backslashes in the configured path become forward slashes.
		music = new MusicTrack(1, p.get("music").replace("\\", "/"), -1);
		// Rectangle takes a centre, so the outer bounds are centred on the zone point, with a size
		// of rect[2] - rect[0] by rect[3] - rect[1].
		outerBounds = new Rectangle(center[0], center[1], maxX - minX,
				maxY - minY);
		// The inner rectangle is 800 smaller in each dimension, leaving a 400-unit border on every
		// side.
		innerBounds = new Rectangle(center[0], center[1],
				outerBounds.getWidth() - 800, outerBounds.getHeight() - 800);
		emptyBounds = new Rectangle(0, 0, 0, 0);
		game = gameContext;
	}

	@Override
	public void update() {
		Position cameraPosition = new Position(CameraManager.getCenterX(), CameraManager.getCenterY());
		if (outerBounds.contains(cameraPosition.x, cameraPosition.y)) {
			// The track is played only when it is not already playing, since this runs every
			// frame.
			if (!music.isPlaying())
				music.play();

			if (innerBounds.contains(cameraPosition.x, cameraPosition.y)) {
				music.setVolume(1);
			} else {
				// Volume fades out horizontally between the inner and outer bounds
				float fadeRegion = (outerBounds.getWidth() - innerBounds
						.getWidth()) / 2f;
				// closeness is the camera's horizontal distance to the nearer left or right outer
				// edge. Example: an outer width of 2000 gives a fadeRegion of 400, and a camera
				// 100 inside the left edge gets volume 100 / 400 = 0.25.
				float closeness = Math.min(cameraPosition.x - outerBounds.left,
						outerBounds.right - cameraPosition.x);
				music.setVolume(closeness / fadeRegion);
			}

		} else {
			if (music.isPlaying()) {
				music.stop();
			}
		}
	}

	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch, Position cameraPosition) {

	}

	@Override
	public void onStart() {
		// The track is stopped here unless intersects(emptyBounds) is true after
		// CameraManager.applyCamera has received emptyBounds.
		CameraManager.applyCamera(emptyBounds);
		if (intersects(emptyBounds))
			return;
		if (music.isPlaying())
			music.stop();
	}
}
