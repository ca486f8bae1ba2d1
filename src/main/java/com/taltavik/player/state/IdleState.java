/*
 * Holds the player at rest and, on each update, decides whether to leave for another state. update
 * first settles the body on its contact point and handles idle animations and moving platforms. It
 * then aims two probe boxes by the skeleton's flip and checks, in order, a ledge climb-down, grabs
 * and pushes on nearby objects, a ladder, and finally sideways input. canEnterState sets
 * climbDownRequested for the next update. reportFixture clears clearFlag during the AABB query
 * that vets an object grab.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.hazards.Ladder;
import com.taltavik.hazards.CollidableEntity;
import com.taltavik.hazards.TerrainBody;
import com.taltavik.log.Logger;

/**
 * Idle player state: keeps the player pinned while standing still and watches each frame for a
 * climb-down, a ledge or object grab, a ladder, a push, or sideways input that leaves for the slide
 * state.
 */
public class IdleState extends SurfaceProbe implements QueryCallback {
	private Rectangle ledgeBox2;
	/**
	 * Counts down once per update; it is reset to 600 on entry and after each idle animation.
	 */
	private int idleTimer;
	/**
	 * Seconds summed from frame delta time; being private and never reset in this class, the 0.2 s
	 * wait in update only delays the first time after creation.
	 */
	private float sweatTimer;
	public static final int standAnim = AnimRegistry.getAnimationId("stand");
	public static final int landAnim = AnimRegistry.getAnimationId("land");
	public static final int airSlipAnim = AnimRegistry.getAnimationId("airSlip");
	public static final int handGestureAnim = AnimRegistry.getAnimationId("handGesture");
	private boolean climbDownRequested;

	/**
	 * Random idle animations, one picked by AnimRegistry.randomIndex each time idleTimer runs out.
	 */
	int idleAnims[] = { AnimRegistry.getAnimationId("idleSweat"), AnimRegistry.getAnimationId("idleYawn") };

	IdleState(Player player) {
		super(1, player);
		name = "IDLE";
		ledgeBox2 = new Rectangle(0, 0, 50, 50);
		// Both probe boxes are 64 wide and 25 high; update re-aims them every frame, so these
		// start positions only matter before the first update.
		crouchBox = new Rectangle(this.player.position.x + (16) * 4, this.player.position.y, 16 * 4, 25);
		crouchBox.setScale(1.f, 1.f);
		ledgeBox = new Rectangle(this.player.position.x + (16) * 4, this.player.position.y, 16 * 4, 25);
		ledgeBox.setScale(1.f, 1.f);
	}

	@Override
	public void update() {
		// Snaps a resting player onto its contact point: physics coordinates are scaled by 100 and
		// raised by 50, so a contact at (3.2, 5.0) moves the player to (320, 450). Only a steep
		// normal (|y| > 0.2) with the point within 0.2 of the body position qualifies.
		if (this.player.contact != null && this.player.bodyVelocity.isZero(1.0E-7f)) {
			Vector2 normal = this.player.contact.getWorldManifold().getNormal();
			Vector2 point = this.player.contact.getWorldManifold().getPoints()[0];
			if (Math.abs(normal.y) > 0.2f && Math.abs(point.x - this.player.bodyPosition.x) < 0.2f && Math.abs(point.y - this.player.bodyPosition.y) < 0.2f) {
				this.player.translate(point.x * 100, point.y * 100 - 50);
			}
		}
		idleTimer--;
		// When the timer runs out, the player is not hanging and the checkpoint is 40 or below, a
		// random idle animation plays and the timer restarts at 600 updates.
		if (idleTimer < 0 && this.player.hangAnchor == null && this.player.level.currentCheckpoint <= 40) {
			this.player.animator.handle(idleAnims[AnimRegistry.randomIndex(idleAnims.length)], false, 1);
			idleTimer = 60 * 10;
		}
		sweatTimer += Gdx.graphics.getDeltaTime();

		// With no horizontal input and once 0.2 s have passed, the second body copies the velocity
		// of the body under the contact fixture, so the player moves along with it.
		if (tempVector.x == 0 && sweatTimer > 0.2 && this.player.contactFixture != null) {
			this.player.body2.setLinearVelocity(this.player.contactFixture.getBody().getLinearVelocity());
		}

		int direction;
		// Each box extends 64 on one side and reaches 21 (16 + 5) past the player's centre on the
		// other; ledgeBox mirrors crouchBox. For example, at x = 200 and not flipped, crouchBox's
		// left edge is 179 and ledgeBox's right edge is 221.
		if (this.player.animator.view.skeleton.getFlipX()) {
			direction = -1;
			this.crouchBox.setPosition(this.player.position.x - 16 * 4, this.player.narrowBox.bottom);
			this.crouchBox.right = this.player.position.x + 16 + 5;

			this.ledgeBox.setPosition(this.player.position.x + 16 * 4, this.player.narrowBox.bottom);
			ledgeBox.left = this.player.position.x - 16 - 5;

		} else {
			direction = 1;
			this.crouchBox.setPosition(this.player.position.x + 16 * 4, this.player.narrowBox.bottom);
			this.crouchBox.left = this.player.position.x - 16 - 5;

			this.ledgeBox.setPosition(this.player.position.x - 16 * 4, this.player.narrowBox.bottom);
			this.ledgeBox.right = this.player.position.x + 16 + 5;

		}
		// A ledge found inside either box ends this update even when its path is blocked, so that
		// frame skips the object checks and the slide hand-off below.
		if (tempVector.y < 0 || climbDownRequested) {
			climbDownRequested = false;
			Logger.log("Requested climbDown");
			Position pp;
			pp = this.findLedge(direction, false);
			if (pp != null && (crouchBox.contains(pp.x, pp.y) || ledgeBox.contains(pp.x, pp.y))) {
				// The path is tested toward the ledge while the player is turned away from it:
				// with a ledge at x 150 and the player at 200, direction -1 is tested and the
				// facing becomes 1.
				boolean isClear = isPathClear(pp, (int) - Math.signum(this.player.position.x - pp.x));
				if (isClear) {
					this.player.setFacing((int) Math.signum(this.player.position.x - pp.x));
					this.player.edgeGrabState.currentPos = pp;
					this.player.edgeGrabState.climbingUp = true;
					this.player.changeState(this.player.edgeGrabState);
				}
				return;
			}
		}
		Position pp;
		if (this.player.nearbyObjects.size() > 0) {
			for (int i = 0; i < this.player.nearbyObjects.size(); i++) {
				CollidableEntity entity = this.player.nearbyObjects.get(i);
				if (entity.overlaps(this.player)) {
					if (entity.typeId == 8 || entity.typeId == 10) {
						if (tempVector.y < 0 || climbDownRequested) {
							climbDownRequested = false;
							pp = null;
							// The entity's top corners (minY) are tried left first; the first one
							// inside crouchBox becomes the grab point.
							if (crouchBox.contains(entity.minX, entity.minY)) {
								pp = new Position(entity.minX, entity.minY);
							}
							if (pp == null) {
								if (crouchBox.contains(entity.maxX, entity.minY)) {
									pp = new Position(entity.maxX, entity.minY);
								}
							}
							if (pp != null) {
								Rectangle bb = new Rectangle(pp.x, pp.y, 50, 50);
								// clearFlag starts true and reportFixture may clear it while the
								// 50x50 box at the grab point, scaled by 0.01 into physics units,
								// is queried; the grab goes ahead only if the flag survives.
								clearFlag = true;
								this.player.gameContext.physicsWorld.QueryAABB(this, bb.left * 0.01f, bb.top * 0.01f, bb.right * 0.01f, bb.bottom * 0.01f);
								if (clearFlag) {

									// Grabbing the right corner (maxX) faces the player left (-1);
									// the left corner faces right.
									this.player.setFacing(pp.x == entity.maxX ? -1 : 1);
									this.player.edgeGrabState.ledgeBody = entity.body;
									// The anchor is kept in world units (times 0.01) in the entity
									// body's own coordinates, so it follows the entity if that body
									// moves.
									this.player.edgeGrabState.ledgeAnchor = entity.body.getLocalPoint(new Vector2(pp.x * 0.01f, pp.y * 0.01f));
									this.player.edgeGrabState.currentPos = pp;
									this.player.edgeGrabState.climbingUp = true;
									this.player.edgeGrabState.grabbedEntity = entity;
									this.player.changeState(this.player.edgeGrabState);
									return;
								}
							}
						}
						// Terrain contact
						if (this.player.contactFixture != null && entity.hasFixture(this.player.contactFixture) == false) {
							// ss is 1 only when the entity lies on the side the player faces
							// (player.state), e.g. an entity to the right with state 1. Then only
							// typeId 8 offers a push with sideways input, or a hand gesture
							// without it.
							float ss = Math.signum(entity.position.x - this.player.position.x) * this.player.state;
							if (ss == 1) {
								if (entity.typeId == 8) {
									this.player.canInteract = true;
									if (tempVector.x != 0) {
										this.player.pushPullState.box = (TerrainBody) entity;
										this.player.changeState(this.player.pushPullState);
										return;
									} else {
										this.player.setAnimation(handGestureAnim, false, -1);
									}
								}
							}
						}
					} else if (entity.typeId == 7) {
						this.player.canInteract = true;
						this.player.setAnimation(handGestureAnim, false, -1);
					} else if (entity.typeId == 11 && tempVector.y > 0) {
						this.player.canInteract = true;
						this.player.ladderState.ladder = (Ladder) entity;
						this.player.changeState(this.player.ladderState);
						return;
					}

				}
			}
		} else {
			// canInteract is cleared only when no objects are nearby; with objects present, any
			// earlier true value stays.
			this.player.canInteract = false;
		}
		// Any sideways input above 0.1 hands control to the slide state, which deals with walking
		// off from idle.
		if (Math.abs(tempVector.x) > 0.1f) {
			this.player.changeState(player.slideState);
		}

	}

	@Override
	public void onAnimationEvent(int animId) {
		// Any animation event puts the resting animation from getCurrentAnim back on.
		player.setAnimation(this.getCurrentAnim(), false, -1);
	}

	@Override
	public void onMessage(int eventId, float lastTime, String eventName) {
	}

	@Override
	protected void render(PolygonSpriteBatch spriteBatch, Position origin) {
	}

	/**
	 * Called when the player enters this state.
	 */
	@Override
	public void interactWith(SurfaceProbe other) {

		// Coming from deadState plays the landing animation once, unless animator.width already
		// equals landAnim; otherwise the resting animation starts.
		if (other == this.player.deadState && this.player.animator.width != landAnim) {
			this.player.setAnimation(landAnim, false, 1);
		} else {
			player.setAnimation(this.getCurrentAnim(), false, -1);

		}
		this.idleTimer = 60 * 10;

		// Faces away from a non-zero hangAnchor.x; for example, 1 gives facing -1.
		if (this.player.hangAnchor != null && this.player.hangAnchor.x != 0) {
			this.player.setFacing(-(int)this.player.hangAnchor.x);
		}
		climbDownRequested = false;

	}

	@Override
	public boolean canMoveTo(float newX, float newY) {
		return false;
	}

	@Override
	public boolean reportFixture(Fixture fixture) {
		boolean flag = false;
		// Returning false ends the query at the first fixture that is both the player's contact
		// fixture and body fixture and shares no category bit with 0x401; only that case marks the
		// grab spot blocked.
		if (fixture == this.player.contactFixture && fixture == this.player.bodyFixture && (fixture.getFilterData().categoryBits & 0x401) == 0) {
			clearFlag = false;
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected boolean canEnterState(int id) {
		switch (id) {

		// Id 5 is always accepted. With a nearby trigger it only restores the resting animation;
		// otherwise it drops the dash request and falls into case 4, which sets climbDownRequested
		// for the next update. Other ids are refused.
		case 5:
			if (this.hasNearbyTrigger()) {
				player.setAnimation(getCurrentAnim(), false, -1);
				return true;
			} else {
				this.player.setDashRequested(false);
			}
			// falls through
		case 4:
			climbDownRequested = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onOverlap(SurfaceProbe other) {
		// Sets player.body's linear damping to 0.2 and always returns true.
		this.player.body.setLinearDamping(0.2f);
		return true;
	}

	public int getCurrentAnim() {
		// Hanging (a non-null hangAnchor) selects airSlip; otherwise stand.
		return (this.player.hangAnchor != null) ? airSlipAnim : standAnim;

	}
}
