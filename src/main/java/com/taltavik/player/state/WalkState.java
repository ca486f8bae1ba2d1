package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameobject.hazards.PhysicsEntity;
import com.taltavik.hazards.TerrainBody;
import com.taltavik.gameplay.Position;

public class WalkState extends SurfaceProbe {
	public static final int walkSlowAnim = AnimRegistry.getAnimId("walkSlow");
	public static final int walkFastAnim = AnimRegistry.getAnimId("walkFast");
	public static final int runAnim = AnimRegistry.getAnimId("run");
	public static final int landToRunAnim = AnimRegistry.getAnimId("landToRun");
	public static final int walkInAirAnim = AnimRegistry.getAnimId("walkInAir");
	public static final int walkInAirBackwardAnim = AnimRegistry.getAnimId("walkInAirBackward");

	private float currentSpeed;
	private float bobTimer;

	private final float runSpeed = 2f;

	WalkState(Player player) {
		super(2, player);
		stateName = "WALK";
	}

	private void setWalkAnim(float speed) {
		int targetAnimId = runAnim;

		// With no horizontal target the idle state id is used as the animation id; the speed
		// values are matched exactly against the constants passed by update.
		if (player.targetPosition.x == 0) targetAnimId = player.idleState.getStateId();
		else if (speed == 0.4f) targetAnimId = walkSlowAnim;
		else if (speed == 0.8f) targetAnimId = walkFastAnim;
		else if (speed == runSpeed) targetAnimId = runAnim;

		currentSpeed = speed;
		if (player.wallContact != null) {
			// against a wall: walk in air, backward when pushing into it
			currentSpeed = tempVector.x * player.wallContact.normalX > 0 ? -0.8f : 0.4f;
			targetAnimId = tempVector.x * player.wallContact.normalX > 0 ? walkInAirBackwardAnim : walkInAirAnim;
			if (player.wallContact.normalX != 0)
				player.setFacing(-(int) player.wallContact.normalX);
		}

		// This keeps landToRun from being interrupted until onAnimationEnd replaces it.
		if (player.animator.currentAnim != landToRunAnim) player.playAnimation(targetAnimId, false, -1);

	}

	public void update() {
		player.setFriction(0.2f);

		// A found climb point hands control to swimState before any walking logic runs.
		final Position gap = findClimbPoint();
		if (gap != null) {
			player.swimState.target = gap;
			player.changeState(player.swimState);
			return;
		}

		// check for obstacles
		if (player.obstacles.size() > 0) {
			for (int i = 0; i < player.obstacles.size(); i++) {
				PhysicsEntity obstacle = player.obstacles.get(i);
				if (obstacle.typeId == 8) {
					// An obstacle of type 8 ahead of the player that isn't the ground being stood
					// on stops the walk.
					boolean aheadOnGround = !((TerrainBody) obstacle).hasFixture(player.groundContact) &&
						(obstacle.position.x - player.position.x) * player.facing > 0;
					if (aheadOnGround) {
						player.changeState(player.idleState);
						return;
					}
				}
			}
		}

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
		if (player.groundContact != null)
			newSpeed = player.groundContact.getBody().getLinearVelocity().x;

		float acceleration = 2f * player.facing;

		// Over moving ground faster than 2, the push force rises from 2 to 7.
		if (Math.abs(newSpeed) > 2f) acceleration = 7f * player.facing;

		if (player.animator.currentAnim == walkInAirBackwardAnim) acceleration = -acceleration;

		// The velocity is set only when the target plus the ground speed is larger in magnitude
		// than the walking speed.
		if (Math.abs(player.targetPosition.x + newSpeed) > Math.abs(currentSpeed)) {
			player.body2.setLinearVelocity(newSpeed + currentSpeed * player.facing, player.targetPosition.y);
		}

		player.applyForce(acceleration, 0.0f);
	}

	@Override
	protected void render(PolygonSpriteBatch batch, Position offset) {

	}

	@Override
	public void onAnimationEnd(int animId) {
		if (animId == landToRunAnim)
			player.playAnimation(walkSlowAnim, false, -1);
		else
			setWalkAnim(0.4f);
	}


	@Override
	public void interactWith(SurfaceProbe currentState) {
		if (currentState == player.landState) {
			player.playAnimation(landToRunAnim, false, 1);
		}
	}


	@Override
	public void onTriggerEvent(int triggerId, float timeLapsed, String eventName) {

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
