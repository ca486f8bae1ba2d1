/*
 * A riding state for the pet: interactWith restores the pet's recorded state and loops the ride
 * animation, onOverlap clears the pet's attachment and returns true, and the update, render and
 * message handlers do nothing.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;

/**
 * State for riding the pet
 */
public class PetRideState extends SurfaceProbe {
	public static final int petRideAnim = AnimRegistry.getAnimationId("petRide");
	protected PetRideState(Player player) {
		super(14, player);
	}

	@Override
	public void update() {

	}

	@Override
	protected void render(PolygonSpriteBatch batch, Position offset) {}

	@Override
	public void onAnimationEvent(int animId) {

	}

	@Override
	public void interactWith(SurfaceProbe currentState) {
		player.snailPet.restoreRecordedState();
		player.setAnimation(petRideAnim, false, -1);
	}

	@Override
	public void onMessage(int triggerId, float timeLapsed, String eventName) {

	}

	@Override
	public boolean canMoveTo(float x, float y) {
		// never
		return false;
	}

	/**
	 * Every state id is refused, just as canMoveTo refuses every position.
	 */
	@Override protected boolean canEnterState(int newStateId) { return false; }

	@Override public boolean onOverlap(SurfaceProbe currentState) {
		player.snailPet.clearAttachment();
		return true;
	}
}
