/*
 * Drives the player through the air after a jump or fall. interactWith sets the launch animation
 * and velocity from the state being left. update then applies air control each frame while looking
 * for a way out: landing, a ladder, a small step, a ledge, or a grab corner on a nearby object.
 * grabPoint remembers a ledge just let go of, so that ledge is not grabbed again at once.
 * onOverlap counts airFrames to refuse some early exits.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.TextureCache;
import com.taltavik.hazards.Ladder;
import com.taltavik.hazards.CollidableEntity;

public class JumpState extends SurfaceProbe {

	/**
	 * Updates since entry; interactWith resets it to 0.
	 */
	private int airFrames;
	public static int standJumpAnim = AnimRegistry.getAnimationId("standJump");
	public static int walkJumpAnim = AnimRegistry.getAnimationId("walkJump");
	public static int inAirAnim = AnimRegistry.getAnimationId("inAir");
	public static int inAirFallAnim = AnimRegistry.getAnimationId("inAir_fall");
	/**
	 * Ledge position copied from edgeGrabState when jumping from state 7; a findLedge result equal
	 * to it is ignored until onOverlap clears it.
	 */
	private Position grabPoint;
	private SoundEffect jumpSound;

	JumpState(Player player) {
		super(4, player);
		name = "JUMP";
		active = true;
		standingBox = new Rectangle(player.position.x + 8 * player.state, player.position.y - 50, 70, 50);

		jumpSound = TextureCache.get("playerJump", (SoundEffect) null);
	}

	@Override
	public void update() {
		airFrames++;
		active = true;
		// Landing: at rest with a contact, the body snaps onto a steep contact point (scaled by
		// 100, raised 50) and control passes to idleState, but the rest of this update still runs.
		if (player.contact != null && player.bodyVelocity.isZero(1.0E-7f)) {
			Vector2 normal = this.player.contact.getWorldManifold().getNormal();
			Vector2 point = this.player.contact.getWorldManifold().getPoints()[0];
			if (Math.abs(normal.y) > 0.2f && Math.abs(point.x - this.player.bodyPosition.x) < 0.2f && Math.abs(point.y - this.player.bodyPosition.y) < 0.2f) {
				this.player.translate(point.x * 100, point.y * 100 - 50);
			}
			this.player.changeState(this.player.idleState);
		}

		if (player.hangAnchor != null) {
			// While hanging, input becomes a swing force at a tenth of its size. Vertical input is
			// negated, so up input gives the negative y that the jump itself uses for rising; that
			// force is dropped while bodyVelocity.y is positive.
			float alphaY = -tempVector.y;
			float alphaX = tempVector.x;

			alphaY *= 0.1f;
			alphaX *= 0.1f;

			if (player.bodyVelocity.y > 0) {
				alphaY = 0;
			}
			player.applyForce(alphaX, alphaY);
			if (this.player.nearbyObjects.size() > 0) {
				for (int i = 0; i < this.player.nearbyObjects.size(); i++) {
					CollidableEntity entity = this.player.nearbyObjects.get(i);
					if (entity.typeId == 11) {
						this.player.ladderState.ladder = (Ladder) entity;
						this.player.changeState(this.player.ladderState);
						return;
					}
				}
			}
		} else {

			// Grabs are only sought below a y velocity of 10; above 15, vertical speed shrinks by
			// 10% each update, so 20 becomes 18.
			if (player.bodyVelocity.y < 10) {

				
				
				if (this.player.crawling == false) {
					// A small step is tried before ledges and is skipped while crawling.
					Position pos = this.findClimbPoint();
					if (pos != null) {
						if (this.player.smallStepState.canClimbTo(pos)) {
							this.player.smallStepState.grabPos = pos;
							this.player.changeState(this.player.smallStepState);
							player.stepAnimation(1);
							return;
						}
					}
				}
				
				
				// standingBox sits 16 ahead in the facing direction and 50 above the player's
				// position.
				standingBox.setPosition(this.player.position.x + 16 * this.player.state, this.player.position.y - 50);
				Position pp = findLedge(player.state, true);
				if (pp != null && pp.isSameAs(this.grabPoint) == false && this.player.edgeGrabState.probeLedge(pp, standingBox)) {
					this.player.edgeGrabState.currentPos = pp;
					this.player.edgeGrabState.hanging = true;
					this.player.changeState((this.player.edgeGrabState));
				} else if (this.player.nearbyObjects.size() > 0) {
					for (int i = 0; i < this.player.nearbyObjects.size(); i++) {
						CollidableEntity entity = this.player.nearbyObjects.get(i);
						
						if (entity.typeId == 8 || entity.typeId == 10) {
							// Only the object's near top corner counts: minX when facing right,
							// maxX when facing left.
							boolean flag = this.standingBox.contains(this.player.state > 0 ? entity.minX : entity.maxX, entity.minY);
							Position fv = new Position(this.player.state > 0 ? entity.minX : entity.maxX, entity.minY, 0);
							if (flag && this.player.edgeGrabState.probeLedge(fv, standingBox)) {
								this.player.edgeGrabState.currentPos = fv;
								this.player.edgeGrabState.ledgeBody = entity.body;
								this.player.edgeGrabState.ledgeAnchor = entity.body.getLocalPoint(new Vector2(fv.x * 0.01f, fv.y * 0.01f));
								this.player.edgeGrabState.hanging = true;
								this.player.edgeGrabState.grabbedEntity = entity;
								this.player.changeState((this.player.edgeGrabState));
								return;
							}
						} else if (entity.typeId == 11) {
							this.player.ladderState.ladder = (Ladder) entity;
							this.player.changeState(this.player.ladderState);
							return;
						}
					}
				}

			} else if (player.bodyVelocity.y > 15) {
				player.body2.setLinearVelocity(this.player.bodyVelocity.x, this.player.bodyVelocity.y * 0.90f);
			}

			// Sideways air control also works at a tenth of the input's size.
			if (this.tempVector.x != 0)
				this.player.applyForce(this.tempVector.x * 0.1f, 0);

		}
	}

	@Override
	public void onAnimationEvent(int animId) {
		// When either take-off animation reports an event, the looping in-air animation replaces
		// it.
		if (animId == standJumpAnim || animId == walkJumpAnim) {
			player.setAnimation(inAirAnim, true, -1);
		}
	}

	@Override
	public void onMessage(int eventId, float lastTime, String eventName) {

	}

	@Override
	protected void render(PolygonSpriteBatch spriteBatch, Position origin) {
	}

	/**
	 * Called when the player enters the JUMP state.
	 */
	@Override
	public void interactWith(SurfaceProbe other) {

		if (active == true) {

			Vector2 velocity = new Vector2();

			// Sideways input above 0.1 in the state being left gives a walking jump with x speed
			// ±0.4. From state 9 the direction comes from player.inputX instead; otherwise a
			// standing jump has no x speed.
			if (Math.abs(other.tempVector.x) > 0.1f)// The player is moving
			{
				player.setAnimation(walkJumpAnim, false, 1);
				velocity.x = Math.signum(other.tempVector.x) * 0.4f;
			} else {
				if (other.stateId == 9) {
					// Transfer player's velocity
					player.setAnimation(walkJumpAnim, false, 1);
					velocity.x = Math.signum(player.inputX) * 0.4f;
				} else {
					player.setAnimation(standJumpAnim, false, 1);
				}
			}
			// The player is lifted 2 units before the upward speed of -0.4 is set.
			this.player.translate(this.player.position.x, this.player.position.y - 2);
			velocity.y = -0.4f;
			// From states 5 and 8, x speed follows facing: facing -1 gives setMoveInput(-0.4,
			// -0.4).
			if (other.stateId == 5 || other.stateId == 8) {
				player.setMoveInput(this.player.state * 0.4f, velocity.y);
			} else {
				player.setMoveInput(velocity.x, velocity.y);
			}
		} else {
			player.setAnimation(Math.abs(player.inputX) > 0.1f ? inAirAnim : inAirFallAnim, false, -1);
		}
		player.contactFixture = null;
		airFrames = 0;
		player.groundTimer = 0;

		if (other.stateId == 7) {
			this.grabPoint = new Position(this.player.edgeGrabState.currentPos);
		}
	}

	@Override
	public boolean canMoveTo(float newX, float newY) {
		return false;
	}

	@Override
	protected boolean canEnterState(int id) {
		return false;
	}

	@Override
	public boolean onOverlap(SurfaceProbe other) {
		boolean flag = true;

		active = true;
		// Returns true, and forgets grabPoint, once more than 10 airFrames have passed, or when
		// other is slideState, edgeGrabState or has stateId 10. For example, idleState (id 1) five
		// frames into a jump gets false.
		if (airFrames > 10 || other == player.slideState || other == this.player.edgeGrabState || other.stateId == 10) {
			grabPoint = null;
		} else {
			flag = false;
		}
		return flag;
	}

}
