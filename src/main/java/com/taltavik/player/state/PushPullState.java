/*
 * Drives pushing and pulling a box. interactWith sets a target 16 units beside the box, and update
 * first lerps the player there, then turns horizontal input from tempVector into a force on the
 * player's body for a push or on the box's body for a pull, with a looping sound and friction
 * chosen by pose. The state falls back to idleState when the box rises, when input stops without
 * state 5 and a contact, or on the idle animation's event. canEnterState toggles flipped and
 * flipPending, and interactWith and onOverlap reset them.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.SoundFader;
import com.taltavik.hazards.TerrainBody;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;

/**
 * State for pushing and pulling movable objects
 *
 */
public class PushPullState extends SurfaceProbe{

	public static final int pullIdleAnim = AnimRegistry.getAnimationId("pullIdle");
	public static final int pushIdleAnim = AnimRegistry.getAnimationId("pushIdle");
	public static final int pushBoxAnim = AnimRegistry.getAnimationId("pushBox");
	public static final int pullBoxAnim = AnimRegistry.getAnimationId("pullBox");

	/** Controls the interpolation between start and end positions */
	public float blend;
	public float idleStartTime;
	boolean flipPending;
	/** Current physics object being manipulated */
	public TerrainBody box;

	/** Position before entering push/pull state */
	Position startPos;
	/** Target position (next to the box) */
	Position endPos;
	public float pullSpeed = 12;

	SoundFader pushSound;
	boolean flipped;
	
	PushPullState(Player player) {
		super(6, player);
		name = "PushPull";
		pushSound = new SoundFader(player, SoundEffect.create(1.0f, "audio/sound/pushPullBox").load(), 0);
		 
		flipped = false;
	}

	public void update() {
		if(blend < 1) {
			blend += 0.05f;
			// Clamping to exactly 1 is what lets the equality test below fire; at 0.05 per update
			// the approach takes about 20 updates.
			blend = blend > 1 ? 1 : blend;
			player.translate(
				GeometryUtils.lerp(startPos.x, endPos.x, blend),
				GeometryUtils.lerp(startPos.y, endPos.y, blend)
			);
			// idleStartTime holds the box body's y when the approach finishes, as the baseline for
			// the rise check below.
			if(blend == 1) idleStartTime = box.body.getPosition().y;
			return;
		} else if(box.body.getPosition().y > idleStartTime + 0.15f) {
			player.changeState(player.idleState);
			return;
		}

		// without horizontal input the box takes the player's velocity
		if(tempVector.x == 0) {
			box.body.setLinearVelocity(player.bodyVelocity);
		}
		final float dir = Math.signum(tempVector.x);

		// player.state times dir is 1 when input matches player.state and -1 when opposite; e.g.
		// state 1 with dir -1 gives -1, which is a pull only while currentStateId is 5. Zero input
		// makes both flags false.
		boolean pushingRight = player.state * dir == 1 && player.contact != null;
		boolean pullingRight = player.state * dir == -1 && player.currentStateId == 5 && player.contact != null;

		// Force is applied only while the body's x speed is under 0.8, which caps how fast a push
		// builds up.
		if(pushingRight && Math.abs(player.body2.getLinearVelocity().x) < 0.8f) {
			player.setAnimation(pushBoxAnim, false, -1);
			player.body2.applyForceToCenter(pullSpeed * dir, 0, true);
			pushSound.start(1.0f, true);
		} else if(pullingRight && box != null && Math.abs(box.body.getLinearVelocity().x) < 0.8f) {
			player.setAnimation(pullBoxAnim, false, -1);
			box.body.applyForceToCenter(pullSpeed * dir, 0, true);
			pushSound.start(1.0f, true);
		} else if (!pullingRight && !pushingRight) {
			if(player.currentStateId == 5 && player.contact != null) {
				if(player.animator.width != pullIdleAnim && player.animator.width != pushIdleAnim) {
					if (player.animator.width == pushBoxAnim) player.setAnimation(pushIdleAnim, false, -1);
					else player.setAnimation(pullIdleAnim, false, -1);
				}
			} else {
				player.changeState(player.idleState);
			}

			pushSound.stop(true);
		}

		// The sound is cut once the box is at rest within 0.001, even on a frame where a branch
		// above just started it.
		if(box.body.getLinearVelocity().isZero(0.001f) && pushSound.playing)
			pushSound.stop(false);

		if(player.animator.width == pullIdleAnim || player.animator.width == pushIdleAnim)
			player.effectiveFriction(1000);
		else
			player.effectiveFriction(0.2f);

		pushSound.update();
	}

	@Override
	protected void render(PolygonSpriteBatch batch, Position offset) {}

	@Override
	public void onAnimationEvent(int animId) {
		if (animId == player.idleState.getCurrentAnim()) player.changeState(player.idleState);
	}

	@Override
	public void interactWith(SurfaceProbe currentState) {
		player.setAnimation(pullIdleAnim, true, -1);
		startPos = new Position(player.position);
		endPos = new Position();
		// player.state 1 puts the target 16 units left of the box's minX; any other value puts it
		// 16 units right of maxX.
		endPos.x = player.state == 1 ? box.minX - 16 : box.maxX + 16;
		endPos.y = player.position.y;
		blend = 0;
		flipped = false;
		flipPending = false;

		if(player.currentStateId == 5) {
			flipped = !flipped;
			flipPending = true;
		}
	}

	@Override
	public void onMessage(int triggerId, float timeLapsed, String eventName) {

	}

	@Override
	public boolean canMoveTo(float x, float y) {
		return false;
	}

	@Override public boolean onOverlap(SurfaceProbe currentState) {
		if(currentState == player.slideState)
			return false;

		if(pushSound.playing)
			pushSound.stop(true);
		flipped = false;
		flipPending = false;

		return true;
	}

	@Override
	protected boolean canEnterState(int newStateId) {
		// Trace from an entry outside state 5: the first request for 6 flips to true and refuses,
		// later requests for 6 refuse while flipped stays true, a request for 5 flips back and
		// accepts, and the next request for 6 sets the idle animation, clears flipPending and
		// accepts.
		if(newStateId == 6) {
			if(!flipPending) {
				flipped = !flipped;
				flipPending = true;
				return false;
			} else {
				if(!flipped) {
					player.setAnimation(player.idleState.getCurrentAnim(), true, 1);
					flipPending = false;
					return true;
				}
				return false;
			}
		} else if(newStateId == 5) {
			flipped = !flipped;
			flipPending = true;
			return true;
		}
		return false;
	}
}
