/*
 * Lever the player operates. A touch from an object with typeId 1 stores this lever in the
 * player's leverState and switches the player into that state. startAnimation sets a rotation
 * tween, which update advances by 0.025 per frame, about 40 frames, and only then flips the state
 * through setActivated. The two sprites are static, loaded by the first lever constructed and
 * dropped by releaseImages.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.player.state.Player;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;

public class LeverSwitch extends BaseSwitch {
	static Sprite baseImage;
	static Sprite handleImage;
	float animFrom, animTo;
	public boolean animationStarted;

	Position handlePos, basePos;

	float animProgress;
	float onAngle, offAngle;

	public LeverSwitch(String switchName, float[] position, float[] offsets, Dictionary<String, String> keyPairs, GameContext context) {
		super(switchName, position, offsets, keyPairs, context);
		if (baseImage == null) {
			baseImage = new Sprite("customProps/switch/lever/base.png", context.loader);
			handleImage = new Sprite("customProps/switch/lever/handle.png", context.loader);
		}

		// The handle is placed 5 units above the bottom edge of its sprite column and the base at
		// the bottom; update recomputes both so they follow moves.
		handlePos = new Position(this.position.x - handleImage.getWidth() / 2, maxY - (handleImage.getHeight()) - 5f);
		basePos = new Position(this.position.x - baseImage.getWidth() / 2, maxY - (baseImage.getHeight()));

		// Variant 1 swings from 0 to -90 degrees, variant 2 from 30 to -30; other variants leave
		// both angles 0, so there is no visible swing.
		switch (variant) {
		case 1:
			onAngle = 0;
			offAngle = -90;
			break;
		case 2:

			onAngle = 30;
			offAngle = -30;
			break;
		default:
			break;
		}

		// switchedOn is false after construction, so the lever starts at onAngle.
		rotation = switchedOn ? offAngle : onAngle;
		animProgress = 1;
		saveState();
	}

	public static void releaseImages() {
		baseImage = null;
		handleImage = null;
	}

	@Override
	public void update() {
		super.update();

		// animProgress of 1 means idle; only startAnimation sets it below 1.
		if (animProgress < 1) {
			rotation = GeometryUtils.lerp(animFrom, animTo, animProgress);
			animProgress += 0.025f;
			if (animProgress >= 1) {
				setActivated(!switchedOn);
				animProgress = 1;
			}
		}

		handlePos.set((this.position.x - handleImage.getWidth() / 2), maxY - (handleImage.getHeight()) - 5f);
		basePos.set(this.position.x - baseImage.getWidth() / 2, maxY - (baseImage.getHeight()));
	}

	@Override
	public void draw(PolygonSpriteBatch polySpriteBatch, Position loc) {
		super.draw(polySpriteBatch, loc);
		Sprite.draw(polySpriteBatch, handleImage, handlePos.x - loc.x, handlePos.y - loc.y, handleImage.getWidth() / 2, handleImage.getHeight(), rotation, 1, 1);
		Sprite.draw(polySpriteBatch, baseImage, basePos.x - loc.x, basePos.y - loc.y);
	}

	@Override
	public boolean overlaps(GameObject obj) {
		// A latched variant 1 lever stops overlapping once it has been on, so it can no longer be
		// touched.
		return minX < obj.maxX && maxX > obj.minX && minY < obj.maxY && maxY > obj.minY && (variant != 1 || onCount == 0);
	}

	@Override
	public boolean onCollide(GameObject obj) {
		// Always returns true, whatever the object.
		if (obj.typeId == 1) {
			Player player = (Player) obj;
			player.leverState.lever = this;

			player.changeState(player.leverState);
		}
		return true;
	}

	/**
	 * Ignored when the lever is already in the requested state or is a latched variant 1. Turning
	 * on swings from onAngle to offAngle, turning off the reverse, and animationStarted holds the
	 * requested state.
	 */
	public void startAnimation(boolean newState) {
		if (switchedOn != newState && (variant != 1 || onCount <= 0)) {
			animationStarted = newState;
			animProgress = 0;
			if (newState) {
				animFrom = onAngle;
				animTo = offAngle;
			} else {
				animFrom = offAngle;
				animTo = onAngle;
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		animationStarted = false;
	}
}
