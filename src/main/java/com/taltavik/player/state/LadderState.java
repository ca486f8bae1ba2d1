/*
 * Moves the player along a ladder by setting its position directly rather than by physics.
 * interactWith turns off the collisions of the body and sensor fixtures and snaps a climbPoint
 * onto the ladder. update moves that point with the input, places the player on it, zeroes the
 * velocity, and hands off to edgeGrabState at the top or idleState past the bottom. onOverlap
 * restores the normal filter and stops the sound on the way out.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.TextureCache;
import com.taltavik.hazards.Ladder;

public class LadderState extends SurfaceProbe {
	public Ladder ladder;
	private Position climbPoint;
	/**
	 * Id of the looping climb sound, or -999 while none plays.
	 */
	private long climbSoundId;
	/**
	 * Units per update that climbPoint moves; decreasing y climbs up.
	 */
	float climbSpeed = 1.5f;
	private boolean climbUpRequested;
 private short ladderCollisionMask;
	
	public static final int hangLadderAnim = AnimRegistry.getAnimationId("hangLadder");
	public static final int climbUpLadderAnim = AnimRegistry.getAnimationId("climbUpLadder");
	public static final int climbDownLadderAnim = AnimRegistry.getAnimationId("climbDownLadder");
	public static final int hangRopeIdleEndAnim = AnimRegistry.getAnimationId("hangRopeIdle_end");

	LadderState(Player player) {
		super(8, player);
		name = "Ladder";
   standingBox = new Rectangle(player.position.x, player.position.y - 50, 125, 50);

  ladderCollisionMask = 519;
	}

	@Override
	public void update() {
		Position pos = null;
		// The cooldown is held at 1 while climbing; onOverlap raises it to 60 on leaving.
		ladder.setCooldown(1);

		if (tempVector.y > 0 || climbUpRequested) {
			climbUpRequested = false;
			player.setAnimation(climbUpLadderAnim, false, -1);
			climbPoint.y -= climbSpeed;
			// Once standingBox rises above the ladder's top (minY), the climb ends on a ledge. The
			// nearest ledge is tried first, then one on the side away from it relative to
			// climbPoint. If neither has free space, the step is undone and the player stays at
			// the top.
			if (standingBox.top < ladder.minY)// Reached the top of ladder
			{
				pos = this.findLedge(0, true);
				if (pos != null) {
					boolean flag = true;
					if (isSpaceFree(pos) == false) {
						float fv = (pos.x > this.climbPoint.x ? -1 : 1);

						pos = findLedge(fv, true);
						if (pos == null || isSpaceFree(pos) == false) {
							// Cancel climb up
							flag = false;
							climbPoint.y += climbSpeed;
						}
					}
					if (flag) {

						this.player.setFacing(pos.x > this.climbPoint.x ? 1 : -1);
						this.player.edgeGrabState.currentPos = pos;
						this.player.edgeGrabState.hanging = false;
						this.player.changeState(this.player.edgeGrabState);
					}
				} else {// Can't grab ledge
					climbPoint.y += climbSpeed;
				}
			}
		} else if (tempVector.y < 0) {
			player.setAnimation(climbDownLadderAnim, false, -1);
			climbPoint.y += climbSpeed;
			// Leaves for idleState once the narrow box passes 20 below the ladder's bottom (maxY).
			if (player.narrowBox.bottom > ladder.maxY + 20) {
				player.changeState(player.idleState);
			}
		} else {
			// Within 33 of the bottom (maxY - 53 + 20), the end pose replaces the hanging pose.
			if (ladder.maxY - 53 + 20 <= player.position.y) {
				player.setAnimation(hangRopeIdleEndAnim, false, -1);
			} else {
				player.setAnimation(hangLadderAnim, false, -1);
			}
		}
		// The climb sound loops while there is vertical input and stops when the input ends.
		if (this.tempVector.y != 0 && climbSoundId == -999) {
			SoundEffect ee = TextureCache.get("ladderClimb", (SoundEffect) null);
			climbSoundId = ee.play(true);
		} else if (this.tempVector.y == 0 && climbSoundId != -999) {
			SoundEffect ee = TextureCache.get("ladderClimb", (SoundEffect) null);
			ee.stop();

			climbSoundId = -999;
		}

		// The position comes from climbPoint and the velocity is zeroed every update, so physics
		// velocity does not carry over between frames on the ladder.
		player.translate(climbPoint.x, climbPoint.y);
		this.player.body2.setLinearVelocity(0, 0);
		standingBox.setPosition(this.player.position.x, this.player.position.y - 25.5f);

	}

	@Override
	public void onAnimationEvent(int animId) {

	}

	@Override
	public void onMessage(int eventId, float lastTime, String eventName) {

	}

	@Override
	protected void render(PolygonSpriteBatch spriteBatch, Position origin) {
	}

	/**
	 * Called when the player enters the ladder state.
	 */
	@Override
	public void interactWith(SurfaceProbe other) {
		Filter filter1 = this.player.bodyFixture.getFilterData();
		// A zero mask keeps both fixtures from colliding with anything while climbing; onOverlap
		// puts ActorUtil.playerFilter back.
		filter1.maskBits = 0;

		this.player.bodyFixture.setFilterData(filter1);
		this.player.sensorFixture.setFilterData(filter1);

		// Entry height is snapped to a multiple of 10 from minY by truncation toward zero: with
		// minY 100, y 137 gives 130 and y 95 gives 100.
		float entryY = (int) ((player.position.y - ladder.minY) / 10) * 10 + ladder.minY;

		climbPoint = new Position();
		climbPoint.x = ladder.position.x;
		climbPoint.y = entryY;

		standingBox.setPosition(player.position.x, player.position.y - 50);

		this.player.translate(player.position.x, player.position.y - 5);
		player.setAnimation(hangLadderAnim, false, -1);
		climbSoundId = -999;
		this.climbUpRequested = false;
	}

	@Override
	public boolean canMoveTo(float newX, float newY) {
		return false;
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		boolean flag = true;
  // A fixture sharing no category bit with the mask sets blockedFlag and returns false.
  if((fixture.getFilterData().categoryBits & this.ladderCollisionMask) == 0){
   flag = false;
   blockedFlag = true;
  }
		return flag;
	}

	@Override
	protected boolean canEnterState(int id) {
		// Id 1 is always allowed; ids 2 and 3 only when the ray on that side finds the way
		// blocked.
		switch (id) {
		case 1:
			return true;
		case 2:
			return canClimbLeft() == false;
		case 3:
			return canClimbRight() == false;

		}
		return false;
	}

	@Override
	public boolean onOverlap(SurfaceProbe other) {

		SoundEffect ee = TextureCache.get("ladderClimb", (SoundEffect) null);
		ee.stop();
		this.player.bodyFixture.setFilterData(ActorUtil.playerFilter);
		this.player.sensorFixture.setFilterData(ActorUtil.playerFilter);
  
		ladder.setCooldown(60);
		return true;
	}

	protected boolean canClimbLeft() {
		this.blockedFlag = false;
		// A horizontal ray at the player's height runs from the narrow box's left edge to 50 units
		// past the centre, scaled by 0.01; the result is true when blockedFlag stayed false
		// through the cast.
		player.gameContext.physicsWorld.rayCast((RayCastCallback) this, this.player.narrowBox.left * 0.01f, player.position.y * 0.01f, (this.player.position.x - 50) * 0.01f, player.position.y * 0.01f);

		return !blockedFlag;
	}

	protected boolean canClimbRight() {
		this.blockedFlag = false;
		player.gameContext.physicsWorld.rayCast((RayCastCallback) this, this.player.narrowBox.left * 0.01f, player.position.y * 0.01f, (this.player.position.x + 50) * 0.01f, player.position.y * 0.01f);

		return !blockedFlag;
	}

}
