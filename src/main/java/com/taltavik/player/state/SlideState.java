/*
 * A slipping state: entry drops friction to 0 and plays the slip animation, and each update moves
 * standingBox ahead of the player and looks for a ledge, handing over to edgeGrabState as hanging
 * when its probeLedge accepts the ledge and box. onOverlap puts friction back at 0.2.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

public class SlideState extends SurfaceProbe {
	public static final int slipAnim = AnimRegistry.getAnimationId("slip");

	SlideState(Player player) {
		super(9, player);
		name = "Slide";
		standingBox = new Rectangle(player.position.x + 8.0f * player.state, player.position.y - 50, 70, 50);
	}

	@Override
	public void update() {
		// The box goes 16 units ahead in the player.state direction and 50 below, replacing the
		// 8-unit offset set in the constructor.
		standingBox.setPosition(player.position.x + 16.0f * player.state, player.position.y - 50);
		Position ledgePos = findLedge(player.state, true);
		if(ledgePos != null) {
			if(player.edgeGrabState.probeLedge(ledgePos, standingBox)) {
				player.edgeGrabState.currentPos = ledgePos;
				player.edgeGrabState.hanging = true;
				player.changeState(player.edgeGrabState);
			}
		}
	}

	@Override
	protected void render(PolygonSpriteBatch batch, Position offset) {}

	@Override
	public void onAnimationEvent(int animId) {}

	@Override
	public void interactWith(SurfaceProbe currentState) {
		player.effectiveFriction(0);
		player.setAnimation(slipAnim, false, -1);
	}

	@Override
	public void onMessage(int triggerId, float timeLapsed, String eventName) {}

	@Override
	public boolean canMoveTo(float x, float y) {
		// never
		return false;
	}

	@Override protected boolean canEnterState(int newStateId) { return false; }

	@Override public boolean onOverlap(SurfaceProbe currentState) {
		player.effectiveFriction(0.2f);
		return true;
	}

}
