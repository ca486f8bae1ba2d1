package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;

public class SmallStepState extends SurfaceProbe{
	int edgeClimbUpAnim = AnimRegistry.getAnimationId("edgeStepClimbUp");

	/** Collision categories that block the step */
	private short collisionMask;

	/** Interpolation progress (0-1) */
	private float climbProgress;
	/** Interpolation progress of the reported position */
	private float climbT;
	/** Per-frame increment of climbT */
	private float climbSpeed = 0.01f;

	/** Starting position */
	public Position startPos;
	private Position climbPos;

	/** Calculated position where player's feet should be */
	public Position feetPos;
	/** Calculated position where player's head should be */
	public Position headPos;
	/** Original position where player grabbed the ledge */
	public Position grabPos;
	
	public Vector2 anchorPoint;
	/** Moving platform if attached */
	Body platformBody;
	boolean climbDone;
	protected SmallStepState(Player player) {
		super(14, player);
		name = "SmallStep";
		feetPos = new Position();
		headPos = new Position();
		grabPos = new Position();
		// The step is blocked by fixtures whose category bits overlap this mask.
		collisionMask = -518;
	}

	private void updatePositions(float x, float y) {
		// The feet sit half the body width past the point in the facing direction, and the head
		// target is offset 34 back and 42 up from the feet.
		feetPos.x = player.narrowBox.getWidth() / 2 * player.state + x;
		feetPos.y = y - player.narrowBox.getHeight() / 2;
		headPos.x = feetPos.x - player.state * 34;
		headPos.y = feetPos.y + 42;
	}

	public void update() {
		if(climbProgress != 1.0f) {
			// The move to headPos takes 10 calls, and the clamp lets the equality test reach
			// exactly 1.
			climbProgress += 0.1f;
			climbProgress = climbProgress > 1.0f ? 1.0f : climbProgress;
			player.translate(
				GeometryUtils.lerp(startPos.x, headPos.x, climbProgress),
				GeometryUtils.lerp(startPos.y, headPos.y, climbProgress)
			);
			if(climbProgress != 1) return;
			player.setAnimation(edgeClimbUpAnim, false, 1);
			player.stepAnimation(1);
		}

		// change the feet position dynamically according to the position of the moving platform
		if(platformBody != null) {
			Vector2 pos =  platformBody.getWorldPoint(anchorPoint);
			// Box2D world points are scaled by 100 to get game units, matching the scl(100) in
			// interactWith.
			updatePositions(pos.x * 100, pos.y * 100);
		}
		player.translate(feetPos.x, feetPos.y);

		// climbPos is the position reported through getPosition; it advances at 0.01 per call, so
		// it needs 100 calls to reach the feet.
		climbPos.x = GeometryUtils.lerp(startPos.x, feetPos.x, climbT);
		climbPos.y = GeometryUtils.lerp(startPos.y, feetPos.y, climbT);

		climbT += climbSpeed;
		climbT = climbT > 1 ? 1 : climbT;

	}

	@Override
	protected void render(PolygonSpriteBatch batch, Position offset) {}

	@Override
	public void onAnimationEvent(int animId) {
		climbDone = true;
		player.changeState(player.idleState);
	}

	@Override
	public void interactWith(SurfaceProbe currentState) {
		// detach from the platform if it moved away from the grab point
		if(platformBody != null) {
			Vector2 anchorInWorld = platformBody.getWorldPoint(anchorPoint).scl(100);
			// If the platform anchor is more than 25 units from the grab point, the climb
			// continues without the platform.
			if(anchorInWorld.dst(grabPos.x, grabPos.y) > 25) {
				platformBody = null;
				anchorPoint = null;
			}
		}
		startPos = new Position(player.position);
		climbT = 0;
		climbPos = new Position(startPos);
		updatePositions(grabPos.x, grabPos.y);

		climbProgress = 0;
		climbDone = false;
	}

	@Override
	public void onMessage(int triggerId, float timeLapsed, String eventName) {

	}

	@Override
	public boolean canMoveTo(float x, float y) {
		return false;
	}


	/**
	 * Stops the query and flags a block when a fixture in the collision mask is found
	 */
	@Override
	public boolean reportFixture(Fixture fixture) {
		if((fixture.getFilterData().categoryBits & collisionMask) != 0) {
			blockedFlag = true;
			// Returning false ends the AABB query at the first blocking fixture.
			return false;
		}
		return true;
	}


	@Override
	public Position getPosition() { return climbPos; }


	@Override
	protected boolean canEnterState(int newStateId) {
		return false;
	}

	public boolean canClimbTo(Position topEdge) {
		// approximate feet position on top of the edge and check for anything in the way
		feetPos.x = topEdge.x + player.narrowBox.getWidth() / 2 * player.state;
		feetPos.y = topEdge.y - player.narrowBox.getHeight() / 2;
		return isSpaceFree(feetPos);
	}


	@Override public boolean onOverlap(SurfaceProbe currentState) {
		// Leaving is refused until the climb animation has finished, unless the next state has id
		// 10.
		if(!climbDone && currentState.stateId != 10){
			return false;
		}
		platformBody = null;
		anchorPoint = null;
		return true;
	}
}
