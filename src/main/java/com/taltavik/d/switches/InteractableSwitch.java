/*
 * Toggle switch drawn as an insert sprite when off and a pass sprite when on, with bounds sized
 * from the insert sprite around the placement point. While locked, collisions return true without
 * reaching ToggleSwitch, and requestState is ignored. requestState sets switchedOn directly rather
 * than through setActivated, so it queues no actions, and reset leaves everything as it is.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;

public class InteractableSwitch extends ToggleSwitch {
	boolean locked = false;
	Sprite insertImage;
	Sprite passImage;

	public InteractableSwitch(String switchName, float[] position, float[] offsets, Dictionary<String, String> keyPairs, GameContext context) {
		super(switchName, position, offsets, keyPairs, context);
		if (insertImage == null) {
			insertImage = new Sprite("customProps/switch/interactableSwitch/insert.png", context.loader);
			passImage = new Sprite("customProps/switch/interactableSwitch/pass.png", context.loader);
		}

		// These bounds replace the ones built from the offsets: the insert sprite's size, centered
		// on the placement point.
		minX = position[0] - insertImage.getWidth() / 2;
		maxX = position[0] + insertImage.getWidth() / 2;
		minY = position[1] - insertImage.getHeight() / 2;
		maxY = position[1] + insertImage.getHeight() / 2;
		switchedOn = false;
	}

	@Override
	public void draw(PolygonSpriteBatch polySpriteBatch, Position loc) {
		Sprite.draw(polySpriteBatch, switchedOn ? passImage : insertImage, minX - loc.x, minY - loc.y);
	}

	@Override
	public boolean onCollide(GameObject obj) {
		return (locked) ? true : super.onCollide(obj);
	}

	public void requestState(boolean state) {
		if (!locked) {
			switchedOn = state;
		}
	}

	public void setLocked(boolean locking) {
		locked = locking;
	}

	@Override
	public void reset() {
	}
}
