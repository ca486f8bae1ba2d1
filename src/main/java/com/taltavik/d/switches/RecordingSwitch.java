/*
 * Toggle pad drawn from its current sprite and backed by a static Box2D box. When an object
 * collides, a GameActor becomes the recorder with this switch as its effect handler, and the
 * single record action is aimed at the object and queued. reset restores the off sprite.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.player.state.GameActor;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.UserData;

import org.json.JSONObject;

/**
 * Static physics pad that records actors. Only GameActor objects overlap it, and each touch
 * retargets the one "record" action at the colliding object.
 */
public class RecordingSwitch extends ToggleSwitch {
	GameActor recorder;
	public Sprite offImage, currentImage, recordImage, playImage;
	Position drawCorner;

	public RecordingSwitch(String switchName, float[] position, float[] offsets, Dictionary<String, String> keyPairs, GameContext context) {
		super(switchName, position, offsets, keyPairs, context);

		offImage = currentImage = new Sprite("customProps/switch/recordingSwitch/offState.png", context.loader);
		recordImage = new Sprite("customProps/switch/recordingSwitch/recordState.png", context.loader);
		playImage = new Sprite("customProps/switch/recordingSwitch/playState.png", context.loader);

		// The sprite width is centered on x; the bottom edge is at position plus offsets[3], and
		// the box extends up by the sprite's height.
		minX = position[0] - currentImage.getWidth() / 2;
		maxX = position[0] + currentImage.getWidth() / 2;
		maxY = position[1] + offsets[3];
		minY = maxY - currentImage.getHeight();

		PolygonShape switchShape = new PolygonShape();
		// Box2D units are 0.01 per pixel; e.g. a 64-pixel width gives a half-width of 0.32, and
		// the 0.2 half-height makes the box 40 pixels tall.
		switchShape.setAsBox((maxX - minX) * 0.01f * 0.5f, 0.2f);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// The center sits 0.2 above minY, so the body spans minY to minY plus 40 pixels.
		bodyDef.position.set(position[0] * 0.01f, (minY) * 0.01f + 0.2f);

		Body body = context.physicsWorld.createBody(bodyDef);
		UserData user = new UserData(switchName);
		user.parent = this;
		body.setUserData(user);
		Fixture switchFixture = body.createFixture(switchShape, 1.0f);
		// Under Box2D's filter rule the fixture collides only with fixtures whose category
		// includes bit 1 and whose mask includes 512; group 0 leaves the category test in charge.
		Filter filter = new Filter();
		filter.categoryBits = 512;
		filter.maskBits = 1;
		filter.groupIndex = 0;
		switchFixture.setFilterData(filter);

		drawCorner = new Position(minX, minY);
		try {
			JSONObject json = new JSONObject("{\"record\":true}");

			// Replaces the grid parsed by the base constructor with one row holding only a code 0
			// action; its null target is filled on each collision.
			actorGrid = new GameAction[][]{{new GameAction(0, null, this, json)},};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void draw(PolygonSpriteBatch polySpriteBatch, Position loc) {
		Sprite.draw(polySpriteBatch, currentImage, drawCorner.x - loc.x, drawCorner.y - loc.y);
	}

	@Override
	public boolean overlaps(GameObject obj) {
		return (obj instanceof GameActor && minX < obj.maxX && maxX > obj.minX && minY < obj.maxY && maxY > obj.minY);
	}

	@Override
	public boolean onCollide(GameObject obj) {
		if (obj instanceof GameActor) {
			recorder = (GameActor) obj;
			recorder.effectHandler = this;

		}

		// The target is set and the action queued for any object, not only a GameActor.
		actorGrid[0][0].target = obj;
		ActionManager.addAction(actorGrid[0][0]);
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		currentImage = offImage;
	}
}
