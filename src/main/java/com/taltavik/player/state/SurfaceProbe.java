package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.engine.Actor;
import com.taltavik.gameplay.Platform;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.Segment;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.hazards.CollidableEntity;

import java.util.Iterator;

/**
 * Base for player states that probe the world for ledges, free space and clear paths. It acts as
 * its own Box2D query and ray callback, reporting hits through blockedFlag.
 */
public abstract class SurfaceProbe implements QueryCallback, RayCastCallback, Actor {
	public int stateId;
	Player player;

	//Probe rectangles around the player's body: standingBox, ledgeBox, crouchBox
	protected Rectangle standingBox, crouchBox, ledgeBox;
	/**
	 * One reused rectangle for AABB queries; it is overwritten on each isSpaceFree call.
	 */
	protected final Rectangle probeRect = new Rectangle(0, 0, 0, 0);
	//The held input direction, which Player copies in when the state is entered and on each physics step.
	protected Position tempVector;
	protected boolean blockedFlag, clearFlag;
	public boolean active;
	public String name;

	RaycastHandler rayResult;
	/**
	 * Shared result of clampVelocity; callers get the same object back each time, so they must
	 * copy it before calling again.
	 */
	protected final Position clampedVelocity = new Position();

	protected SurfaceProbe(int stateId, Player player) {
		this.stateId = stateId;
		this.player = player;
		tempVector = new Position();

		rayResult = new RaycastHandler();
	}
	/**
	 * Returns the entry of data closest to val; ties keep the earlier entry. An empty array throws
	 * at data[0].
	 */
	protected float nearestValue(float val, float data[]) {
		int index = 0;
		float dist = Math.abs(data[index] - val);
		for (int i = 1; i < data.length; i++) {
			if (Math.abs(data[i] - val) < dist) {
				dist = Math.abs(data[i] - val);
				index = i;
			}
		}
		return data[index];
	}
	@Override
	public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {

		// A fixture counts as blocking when its filter overlaps the solid mask with bit 4 removed.
		// Returning 0 ends the ray cast at the first blocking fixture; returning 1 lets the ray
		// carry on through the others.
		if ((fixture.getFilterData().categoryBits & (ActorUtil.solidFilter.maskBits & ~4)) != 0) {
			blockedFlag = true;
			return 0;
		}

		return 1;
	}

	/**
	 * A positive cooldown suppresses the search and is spent one tick per call. Returns the ledge
	 * top, or null if none is found, a path is blocked, or the result is ambiguous.
	 */
	protected Position findLedge(float dir, boolean runMode) {
		if (player.ledgeGrabCooldown > 0) {
			player.ledgeGrabCooldown--;
			return null;
		}
		//Checks the area adjacent to the player for a ledge or the end of a platform. Returns a Position where the platform's top is
		Iterator platforms = player.gameContext.platforms.iterator();
		Platform plat;
		Position result = null;
		//Tests the probe rectangles in the given direction (+x, -x); if dir=0, both directions are tested.

		while (platforms.hasNext()) {
			plat = (Platform) platforms.next();
			//LEDGE CHECK
			if (dir >= 0) {
				if (runMode) {
					//In run mode only the bottom corner of the standing box on the side of the movement is tested
					if (plat.containsPoint(standingBox.right, standingBox.bottom) && //1. the right bottom corner lies inside this platform
							!plat.containsPoint(standingBox.right, standingBox.top)) {//2. while the right top corner does not

						//Edge found here: The player's right bottom corner must be intersecting with a platform to count as an edge

						//A result with direction 1 was already found: report none
						if (result != null) {
							// A corner hit on both sides is treated as ambiguous and reported as
							// none.
							if (result.direction == 1) {
								return null;
							}
							//In a stationary check while facing left, the earlier result is returned
							if (dir == 0) {
								// With dir 0 and a hit on both sides, the facing picks which
								// result to keep.
								if (player.state == -1) {
									return result;
								}
							}
						}

						float posX = nearestValue(standingBox.right, plat.intersectionsX(standingBox.bottom));
						// Y is sampled 30 units past the box edge, over the platform, to find its
						// top.
						float posY = nearestValue(standingBox.top, plat.intersectionsY(standingBox.right + 30));
						result = new Position(posX, posY);
					}
				} else {
					//The direction has to be clear; then search for adjacent stopping points
					if (plat.containsPoint(player.position.x + 50, player.position.y)) {
						/*direction clear test failed*/
						return null;
					}
					//Case plat intersects crouch rect of player
					if (plat.containsPoint(crouchBox.left, crouchBox.bottom) && !plat.containsPoint(crouchBox.right, crouchBox.bottom) && !plat.containsPoint(crouchBox.right, crouchBox.top)) {
						//Point: left bottom: x pull
						//Point: left top: y pull
						//+x test

						float posX = nearestValue(crouchBox.left, plat.intersectionsX(crouchBox.bottom));
						float posY = nearestValue(crouchBox.top, plat.intersectionsY(crouchBox.left));
						result = new Position(posX, posY);
					} else if (plat.containsPoint(ledgeBox.right, ledgeBox.bottom) && !plat.containsPoint(ledgeBox.left, ledgeBox.bottom) && !plat.containsPoint(ledgeBox.left, ledgeBox.top)) {
						//The plat intersects only with the right corner
						//+x direction ledge pull (right)
						float posX = nearestValue(ledgeBox.right, plat.intersectionsX(ledgeBox.bottom));
						float posY = nearestValue(ledgeBox.top, plat.intersectionsY(ledgeBox.right));
						result = new Position(posX, posY);
					}
				}
			}
			if (dir <= 0) {
				if (runMode) {
					if (plat.containsPoint(standingBox.left, standingBox.bottom) && //1. the left bottom corner lies inside this platform
							!plat.containsPoint(standingBox.left, standingBox.top)) {//2. while the left top corner does not

						//Edge found here: The player's left bottom corner must be intersecting with a platform to count as an edge

						//A result with direction -1 was already found: report none
						if (result != null) {
							if (result.direction == -1) {
								return null;
							}
							//In a stationary check while facing right, the earlier result is returned
							if (dir == 0) {
								if (player.state == 1) {
									return result;
								}
							}
						}
						float posX = nearestValue(standingBox.left, plat.intersectionsX(standingBox.bottom));
						float posY = nearestValue(standingBox.top, plat.intersectionsY(standingBox.left - 30));
						// Only the left run-mode result carries direction -1, which the right-side
						// check at 435 tests for.
						Position ledgeLeftPosition = new Position(posX, posY, -1);
						result = ledgeLeftPosition;
					}
				} else {
					//-x check
					if (plat.containsPoint(player.position.x - 50, player.position.y)) {
						/*direction clear test failed*/
						return null;
					}
					if (plat.containsPoint(crouchBox.right, crouchBox.bottom) && !plat.containsPoint(crouchBox.left, crouchBox.bottom) && !plat.containsPoint(crouchBox.left, crouchBox.top)) {
						//Point: right bottom: x pull
						//Point: right top: y pull
						//-x test

						float posX = nearestValue(crouchBox.right, plat.intersectionsX(crouchBox.bottom));
						float posY = nearestValue(crouchBox.top, plat.intersectionsY(crouchBox.right));
						result = new Position(posX, posY);
					} else if (plat.containsPoint(ledgeBox.left, ledgeBox.bottom) && !plat.containsPoint(ledgeBox.right, ledgeBox.bottom) && !plat.containsPoint(ledgeBox.right, ledgeBox.top)) {
						//The plat intersects only with the left corner
						//-x direction ledge pull (left)
						if (result == null) {
							float posX = nearestValue(ledgeBox.left, plat.intersectionsX(ledgeBox.bottom));
							float posY = nearestValue(ledgeBox.top, plat.intersectionsY(ledgeBox.left));
							result = new Position(posX, posY);

						} else {
							// A left ledge found after another result in the same pass is
							// ambiguous, so nothing is returned.
							return null;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * AABB queries stop at once; isSpaceFree therefore relies on the query reporting no fixtures
	 * to stay free.
	 */
	@Override
	public boolean reportFixture(Fixture fixture) {
		return false;
	}

	public abstract void update();

	protected abstract void render(PolygonSpriteBatch g, Position cameraPosition);

	public abstract void interactWith(SurfaceProbe other);

	public abstract boolean canMoveTo(float directionX, float directionY);

	/**
	 * Queries the physics world for the player's body placed at the given position
	 */
	protected boolean isSpaceFree(Position pos) {
		boolean free = true;
		if (!player.noClip) {
			// Pixels become physics units at a scale of 0.01. The box is shifted up 10 and made 20
			// shorter, so it clears the floor and ceiling by 10 units each.
			probeRect.set(pos.x * 0.01f, (pos.y - 10) * 0.01f, player.narrowBox.getWidth() * 0.01f, (player.narrowBox.getHeight() - 20) * 0.01f);
			blockedFlag = false;
			player.gameContext.physicsWorld.QueryAABB(this, probeRect.left, probeRect.top, probeRect.right, probeRect.bottom);
			free = !blockedFlag;
		}
		return free;
	}

	/**
	 * Casts a ray from the player to beside the target, then along both sides of a column next to the target
	 */
	protected boolean isPathClear(Position target, int direction) {
		// The horizontal ray runs past the target by 30 in the move direction.
		Segment path = new Segment(player.position.x, player.position.y, target.x + direction * 30, player.position.y);
		blockedFlag = false;
		player.gameContext.physicsWorld.rayCast(this, path.start.x * 0.01f, path.start.y * 0.01f, path.end.x * 0.01f, path.end.y * 0.01f);
		boolean clear;
		if (blockedFlag) {
			clear = false;
		} else {
			// A column 30 wide and 180 tall starting 40 from the target; both of its vertical
			// edges must be unblocked.
			Rectangle column = new Rectangle(target.x + direction * 30, target.y + 40, 30, 180);
			// clearFlag is set true here and never cleared in this class, so the result depends
			// only on blockedFlag.
			clearFlag = true;
			blockedFlag = false;
			player.gameContext.physicsWorld.rayCast(this, column.left * 0.01f, column.top * 0.01f, column.left * 0.01f, column.bottom * 0.01f);
			if (blockedFlag) {
				clear = false;
			} else {
				blockedFlag = false;
				player.gameContext.physicsWorld.rayCast(this, column.right * 0.01f, column.top * 0.01f, column.right * 0.01f, column.bottom * 0.01f);
				clear = blockedFlag ? false : clearFlag;
			}
		}
		return clear;
	}

	public Position getPosition() {
		return player.position;
	}

	/**
	 * The vertical component is zeroed when the horizontal one exceeds 0.5 or the vertical one is below 1
	 */
	protected Position clampVelocity(float vx, float vy) {
		clampedVelocity.set(vx, vy);
		// Example: (0.6, 3) gives (0.6, 0), and (0.2, 0.5) gives (0.2, 0), while (0.2, 3) is kept
		// as it is.
		if (Math.abs(clampedVelocity.x) > 0.5f || Math.abs(clampedVelocity.y) < 1.0f) {
			clampedVelocity.y = 0;
		}
		return clampedVelocity;
	}

	/**
	 * Checks whether the corresponding state should be allowed to enter, given the player's current state "playerState"
	 */
	protected abstract boolean canEnterState(int playerState);

	public abstract boolean onOverlap(SurfaceProbe probe);

	/**
	 * Whether the player may jump out of this state (actions 1 to 3) when canEnterState has not
	 * taken the action itself. A state that must not be left refuses in onOverlap instead.
	 */
	public boolean canAct() {
		return true;
	}
	/**
	 * Asks the physics entities in the level whether they react to the player; true as soon as one does
	 */
	protected boolean hasNearbyTrigger() {
		CollidableEntity en;
		// onCollide runs on each hazard until the first true one, so any side effects happen on
		// the hazards before it as well.
		Iterator it = player.nearbyObjects.listIterator();
		boolean collided = false;
		while (it.hasNext()) {
			en = (CollidableEntity) it.next();
			if (en.onCollide(player)) {
				collided = true;
				break;
			}
		}
		return collided;
	}

	/**
	 * Casts a vertical ray of 50 pixels from the top of the player's bounds at the player's x; true if nothing solid blocks it
	 */
	protected boolean isGroundClear() {
		blockedFlag = false;
		// The ray runs from bounds.top to top - 50, at the player's x.
		player.gameContext.physicsWorld.rayCast(this, player.position.x * 0.01f, player.narrowBox.top * 0.01f, player.position.x * 0.01f, (player.narrowBox.top - 50) * 0.01f);
		return !blockedFlag;
	}

	/**
	 * Seeks a ledge ahead of the player to climb onto
	 */
	protected Position findClimbPoint() {
		//Two rays ahead of the player have to be free of obstacles before a grab point is searched

		Vector2 obstacleTest1a = new Vector2(player.position.x + player.state * 15, player.narrowBox.bottom - 20);
		Vector2 obstacleTest1b = new Vector2(player.position.x + player.state * 50, obstacleTest1a.y);
		Vector2 obstacleTest2a = new Vector2(obstacleTest1a.x, player.narrowBox.bottom - 60);
		// The lower ray reaches 100 ahead, while the first probe line reaches only 50.
		Vector2 obstacleTest2b = new Vector2(player.position.x + player.state * 100, obstacleTest2a.y);

		rayResult.reset();
		player.gameContext.physicsWorld.rayCast(rayResult, obstacleTest2a.x * 0.01f, obstacleTest2a.y * 0.01f, obstacleTest2b.x * 0.01f, obstacleTest2b.y * 0.01f);
		// A hit fraction of exactly 1 means the ray hit nothing; any obstruction rejects the
		// climb.
		if (rayResult.hitFraction != 1) {
			return null;
		}
		// The same 100-long ray is reused at 20 beyond the top of the bounds.
		obstacleTest2a.y = obstacleTest2b.y = player.narrowBox.top + 20;



		rayResult.reset();
		player.gameContext.physicsWorld.rayCast(rayResult, obstacleTest2a.x * 0.01f, obstacleTest2a.y * 0.01f, obstacleTest2b.x * 0.01f, obstacleTest2b.y * 0.01f);
		if (rayResult.hitFraction != 1) {
			return null;
		}

		//A vertical ray that finds the top of the obstacle
		Vector2 fishTestA = new Vector2(obstacleTest1b.x, player.position.y - 10);
		Vector2 fishTestB = new Vector2(obstacleTest1b.x, obstacleTest1a.y);

		//convert the test points to physics units
		obstacleTest1a.x *= 0.01f;
		obstacleTest1a.y *= 0.01f;
		obstacleTest1b.x *= 0.01f;
		obstacleTest1b.y *= 0.01f;
		fishTestA.x *= 0.01f;
		fishTestA.y *= 0.01f;
		fishTestB.x *= 0.01f;
		fishTestB.y *= 0.01f;
		//If there is a solid piece of obstacle along obstacle line1, then we can try and fishing vertically.
		rayResult.reset();
		player.gameContext.physicsWorld.rayCast(rayResult, obstacleTest1a, obstacleTest1b);
		//If nothing is obstructing, we won't be fishing.
		if (rayResult.hitFraction < 1) {
			Vector2 obstacleV2 = rayResult.hitPoint.cpy();
			rayResult.reset();
			player.gameContext.physicsWorld.rayCast(rayResult, fishTestA, fishTestB);

			if (rayResult.hitFraction < 1) {
				Vector2 fishPointV2 = rayResult.hitPoint.cpy();
				if (rayResult.hitFixture != null)
					if (rayResult.hitFixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
						//the grab point is on a non-static body: record the body and the anchor point
						player.smallStepState.platformBody = rayResult.hitFixture.getBody();
						// For a non-static body, the grab point is recorded on smallStepState in the
						// body's terms via c, so the anchor follows the moving body.
						player.smallStepState.anchorPoint = player.smallStepState.platformBody.getLocalPoint(new Vector2(obstacleV2.x, fishPointV2.y));
					}
				// Converted back to pixels by multiplying by 100; x comes from the obstacle hit
				// and y from the vertical hit.
				return new Position(obstacleV2.x * 100.0f, fishPointV2.y * 100.0f);
			}
		}

		return null;
	}
}
