/*
 * Area switch driven by a Box2D query. For category 1, update queries the world with the sensor
 * box in meters, and reportFixture turns the switch on when a matching actor body intersects the
 * hit box; when no fixture matches, a switch that is not variant 1 and has been on turns off. The
 * actor filters come from attribute keys and from the on action's params. Kill sensors, whose on
 * action mentions "die", skip the query; in onStart they aim the on action at the player or a pet
 * already inside.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

public class SensorSwitch extends BaseSwitch implements QueryCallback {
	Fixture touchingFixture;
	Rectangle sensorBox;

	boolean ratOnly, catOnly, snailOnly, playerOnly, anyActor;
	boolean killsOnContact;
	GameObject playerEntity;

	public SensorSwitch(String switchName, float[] position, float[] offsets, Dictionary<String, String> keyPairs, GameContext context) {
		super(switchName, position, offsets, keyPairs, context);

		// Categories 1 and 2 need an object named "Player" in the context.
		switch (category) {
		case 1:
		case 2:
			playerEntity = context.findObject("Player");
			if (playerEntity == null) {
                throw new RuntimeException(switchName + " requires 'activation_entity' attribute");
			}
			break;
		default:
			break;
		}
		ratOnly = keyPairs.containsKey("ratOnly");
		catOnly = keyPairs.containsKey("catOnly");
		snailOnly = keyPairs.containsKey("snailOnly");
		// playerOnly is also implied by an on action with a "state" or "type" key, or with
		// "Player" set to "resetPoint"; the "null" default covers a missing key.
		playerOnly = keyPairs.containsKey("playerOnly") || actorGrid[0][1].params.has("state") || actorGrid[0][1].params.has("type") || actorGrid[0][1].params.optString("Player", "null").equals("resetPoint");

		anyActor = !ratOnly && !catOnly && !snailOnly && !playerOnly;

		// This is a substring test on the whole JSON text, so any key or value containing "die"
		// counts.
		killsOnContact = actorGrid[0][1].params.toString().contains("die");

		// boundingBox is "width,height" in pixels, centered on the placement point and halved with
		// integer division; e.g. "25,10" gives half sizes 12 and 5, so the box is 24 wide.
		if (keyPairs.containsKey("boundingBox")) {
			String boundingBox = keyPairs.get("boundingBox");

			String widthAndHeight[] = boundingBox.split(",");
			int combinedWidth = Integer.parseInt(widthAndHeight[0]);
			int combinedHeight = Integer.parseInt(widthAndHeight[1]);
			minX = position[0] - (combinedWidth / 2);
			minY = position[1] - (combinedHeight / 2);
			maxX = position[0] + (combinedWidth / 2);
			maxY = position[1] + (combinedHeight / 2);
		}
		float centerX = (maxX + minX) * 0.5f;
		float centerY = (maxY + minY) * 0.5f;
		// Pixels are scaled by 0.01 for the physics world; e.g. a 100-pixel width becomes 1.0.
		sensorBox = new Rectangle(centerX * 0.01f, centerY * 0.01f, (maxX - minX) * 0.01f, (maxY - minY) * 0.01f);

		this.position = new Position(GeometryUtils.average(maxX, minX), GeometryUtils.average(maxY, minY));

		hitBox = new Rectangle(this.position.x, this.position.y, (maxX - minX), (maxY - minY));
	}

	@Override
	public void update() {
		super.update();
		if (!killsOnContact) {
			switch (category) {
			case 1:

				// Cleared before each query, so after it returns it holds only this frame's match.
				touchingFixture = null;

				level.physicsWorld.QueryAABB(this, sensorBox.left, sensorBox.top, sensorBox.right, sensorBox.bottom);
				if (touchingFixture == null && variant != 1 && onCount > 0) {
					if (switchedOn) {
						setActivated(false);
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean reportFixture(Fixture fixture) {

		if (fixture.getFilterData().categoryBits == 1) {
			PhysicsEntity actorBody = level.levelManager.player.stateForFixture(fixture);
			if (actorBody != null && actorBody.intersects(hitBox) && (anyActor || (playerOnly && actorBody == level.levelManager.player) || (ratOnly && actorBody == level.levelManager.player.ratPet) || (catOnly && actorBody == level.levelManager.player.catPet) || (snailOnly && actorBody == level.levelManager.player.snailPet))) {
				if (!switchedOn || oneShot) {
					setActivated(true);
				}
				touchingFixture = fixture;
				return false;
			}
		}
		return true;
	}

	@Override
	public void onStart() {
		// Checks the player, then the rat, then the cat by whether its center is inside the hit
		// box; the first one inside gets the on action, and if none is inside nothing is queued.
		super.onStart();
		if (killsOnContact) {
			PhysicsEntity target = level.levelManager.player;
			if (!hitBox.contains(target.position.x, target.position.y)) {
				target = level.levelManager.player.ratPet;
				if (!hitBox.contains(target.position.x, target.position.y)) {
					target = level.levelManager.player.catPet;
					if (!hitBox.contains(target.position.x, target.position.y)) {
						return;
					}
				}
			}

			actorGrid[0][1].target = target;
			ActionManager.addAction(actorGrid[0][1]);
		}
	}

	@Override
	public void translate(float deltaX, float deltaY) {
		super.translate(deltaX, deltaY);
		// The sensor box moves to the same coordinates scaled to physics units.
		sensorBox.setPosition(deltaX * 0.01f, deltaY * 0.01f);
	}
}
