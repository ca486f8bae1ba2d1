/*
 * Drives walking and running. Each update first hands over to smallStepState on a climb point, or
 * to idleState when a type-8 body lies ahead, then maps input strength from tempVector to a target
 * speed and animation. It then caps velocity at that speed on top of the contact body's speed and
 * applies a forward force. Input of 0.1 or less in magnitude ends the walk, and onOverlap resets
 * the speed bookkeeping.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.hazards.CollidableEntity;
import com.taltavik.hazards.TerrainBody;
import com.taltavik.gameplay.Position;

public class WalkState extends SurfaceProbe {
	public static final int walkSlowAnim = AnimRegistry.getAnimationId("walkSlow");
	public static final int walkFastAnim = AnimRegistry.getAnimationId("walkFast");
	public static final int runAnim = AnimRegistry.getAnimationId("run");
	public static final int landToRunAnim = AnimRegistry.getAnimationId("landToRun");
	public static final int walkInAirAnim = AnimRegistry.getAnimationId("walkInAir");
	public static final int walkInAirBackwardAnim = AnimRegistry.getAnimationId("walkInAirBackward");

	private float currentSpeed;
	private float bobTimer;

	private final float runSpeed = 2f;

	WalkState(Player player) {
		super(2, player);
		name = "WALK";
	}

	private void setWalkAnim(float speed) {
		int targetAnimId = runAnim;

		// With no horizontal target the idle state's animation is used; the speed
		// values are matched exactly against the constants passed by update.
		if (player.bodyVelocity.x == 0) targetAnimId = player.idleState.getCurrentAnim();
		else if (speed == 0.4f) targetAnimId = walkSlowAnim;
		else if (speed == 0.8f) targetAnimId = walkFastAnim;
		else if (speed == runSpeed) targetAnimId = runAnim;

		currentSpeed = speed;
		// Against a wall, speed and animation are overridden: input x with the same sign as
		// wallNormal.x gives -0.8 and the backward animation, otherwise 0.4 and the forward one,
		// and facing is set opposite to wallNormal.x.
		if (player.wallNormal != null) {
			// against a wall: walk in air, backward when pushing into it
			currentSpeed = tempVector.x * player.wallNormal.x > 0 ? -0.8f : 0.4f;
			targetAnimId = tempVector.x * player.wallNormal.x > 0 ? walkInAirBackwardAnim : walkInAirAnim;
			if (player.wallNormal.x != 0)
				player.setFacing(-(int) player.wallNormal.x);
		}

		// A running landToRun animation is left to finish, and onAnimationEvent then switches to
		// walkSlow.
		if (player.animator.width != landToRunAnim) player.setAnimation(targetAnimId, false, -1);

	}

	public void update() {
		player.effectiveFriction(0.2f);

		// A found climb point hands control to smallStepState before any walking logic runs.
		final Position gap = findClimbPoint();
		if (gap != null) {
			player.smallStepState.grabPos = gap;
			player.changeState(player.smallStepState);
			return;
		}

		// check for obstacles
		if (player.nearbyObjects.size() > 0) {
			for (int i = 0; i < player.nearbyObjects.size(); i++) {
				CollidableEntity obstacle = player.nearbyObjects.get(i);
				if (obstacle.typeId == 8) {
					// A type-8 obstacle blocks only if the player isn't standing on it and it lies
					// ahead in the player.state direction.
					boolean aheadOnGround = !((TerrainBody) obstacle).hasFixture(player.contactFixture) &&
						(obstacle.position.x - player.position.x) * player.state > 0;
					if (aheadOnGround) {
						player.changeState(player.idleState);
						return;
					}
				}
			}
		}

		// E.g. 0.15 maps to 0.4 and 0.3 to 0.8, while exactly 0.1 or less goes to idle.
		float absDir = Math.abs(tempVector.x);
		// mapping: 0.1 - 0.2: 0.4f, 0.2 - 0.5: 0.8f, 0.5 - 1: runSpeed
		if (absDir > 0.5) setWalkAnim(runSpeed);
		else if (absDir <= 0.5 && absDir >= 0.2) setWalkAnim(0.8f);
		else if (absDir < 0.2 && absDir > 0.1) setWalkAnim(0.4f);
		else {
			player.changeState(player.idleState);
			return;
		}

		float newSpeed = 0.0f;
		if (player.contactFixture != null)
			newSpeed = player.contactFixture.getBody().getLinearVelocity().x;

		float acceleration = 2f * player.state;

		// The force rises from 2 to 7 when the contact body moves faster than 2, and it flips sign
		// with the backward wall animation.
		if (Math.abs(newSpeed) > 2f) acceleration = 7f * player.state;

		if (player.animator.width == walkInAirBackwardAnim) acceleration = -acceleration;

		// Velocity is reset when it exceeds the target: with still ground, x velocity 1.0 and
		// currentSpeed 0.8, it becomes 0.8 times player.state.
		if (Math.abs(player.bodyVelocity.x + newSpeed) > Math.abs(currentSpeed)) {
			player.body2.setLinearVelocity(newSpeed + currentSpeed * player.state, player.bodyVelocity.y);
		}

		player.applyForce(acceleration, 0.0f);
	}

	@Override
	protected void render(PolygonSpriteBatch batch, Position offset) {

	}

	@Override
	public void onAnimationEvent(int animId) {
		if (animId == landToRunAnim)
			player.setAnimation(walkSlowAnim, false, -1);
		else
			setWalkAnim(0.4f);
	}


	@Override
	public void interactWith(SurfaceProbe currentState) {
		if (currentState == player.airJumpState) {
			player.setAnimation(landToRunAnim, false, 1);
		}
	}


	@Override
	public void onMessage(int triggerId, float timeLapsed, String eventName) {

	}

	@Override
	public boolean canMoveTo(float x, float y) {
		return false;
	}

	@Override protected boolean canEnterState(int newStateId) { return false; }

	@Override public boolean onOverlap(SurfaceProbe currentState) {
		bobTimer = 0;
		currentSpeed = 0;
		return true;
	}
}
