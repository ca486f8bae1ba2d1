/*
 * Walks the player to a lever and throws it. interactWith computes a start and an end x beside the
 * lever. update slides the player between them over ten updates, then toggles the lever, plays its
 * sound and starts a push or pull animation. onAnimationEvent returns to idleState when that
 * animation reports.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.d.switches.LeverSwitch;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextureCache;

public class LeverSwitchState extends SurfaceProbe {
	
	/**
	 * Runs from 0 to 1 in steps of 0.1 while the player slides into place.
	 */
	float leverProgress;
	boolean leverMoving,leverPulling,leverOn;
	public LeverSwitch lever;
	int switchGrabAnim = AnimRegistry.getAnimationId("switch_Grab");
	int switchPullAnim = AnimRegistry.getAnimationId("switch_Pull");
	int switchPushAnim = AnimRegistry.getAnimationId("switch_Push");

	Position leverStart,leverEnd;

 protected LeverSwitchState(Player player) {
  super(13, player);
 }

 @Override
 public void update() {
 	// Fires once, on the update after progress reaches 1, because leverMoving is then cleared.
 	// leverOn reads lever.animationStarted after the toggle; the sound's pitch is 1 for variant 1
 	// and 1.2 otherwise.
 	if(this.leverProgress == 1 && leverMoving) {
		lever.startAnimation((lever.animationStarted) ? false : true);
		leverOn = (lever.animationStarted && this.player.state == 1) || ((lever.animationStarted == false) && this.player.state == -1);
		leverPulling = (leverOn == false) ? true : false;
		final SoundEffect soundEffect = TextureCache.get("leverSwitch", (SoundEffect) null);
		soundEffect.play(1,  (lever.variant == 1) ? 1 : 1.2f,  0 ,false, null);
		player.setAnimation((leverOn) ? switchPushAnim : switchPullAnim, false, 1);
		leverMoving = false;
	}
 	
 	
 	if(leverProgress < 1 && leverMoving) {
 		player.translate(GeometryUtils.lerp(leverStart.x, leverEnd.x, leverProgress), player.position.y);
 		this.leverProgress += 0.1;
 	}
 	
 	// The cap turns any overshoot of the float sum into exactly 1, which the equality test above
 	// needs.
 	this.leverProgress = (this.leverProgress > 1) ? 1 : this.leverProgress;

 }

 @Override
 public void onAnimationEvent(int animId) {
     if (animId == this.switchPushAnim || animId == this.switchPullAnim ) {
         this.player.changeState(this.player.idleState);
     }
 }

 @Override
 public void onMessage(int eventId, float lastTime, String eventName) {

 }

 @Override
 protected void render(PolygonSpriteBatch spriteBatch, Position origin) {

 }

 /**
  * Called when the player enters the state.
  */
 @Override
 public void interactWith(SurfaceProbe other) {
 	leverStart = new Position(player.position);
    leverEnd = new Position(lever.position.x, player.position.y);
    
    // Turns the player around when the lever lies behind.
    if((lever.position.x - player.position.x) * player.state < 0) {
    	player.setFacing(-player.state);
    }
 
    
    // The end x is offset from the lever by variant, facing and lever state. For a lever at x 500
    // not yet started and not variant 1, facing right gives 435 and facing left gives 530.
    if(lever.variant == 1) {
    	if(player.state == 1) {
    		leverEnd.x -=  40.0f;
    	} else {
    		leverEnd.x +=  60.0f;
    	}
    } else {
    	if(player.state == 1) {
    		if(lever.animationStarted) {
    			leverEnd.x -= player.state*30 ;
    		} else {
    			leverEnd.x -= player.state * 65;
    		}
    	} else {
    		if(lever.animationStarted) {
    			leverEnd.x -= player.state * 65;
    		} else {
    			leverEnd.x -= player.state*30;
    		}
    	}
    }

    leverProgress = 0;
    leverMoving = true;

    player.setAnimation(switchGrabAnim, false, 1);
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
     // Only states 1 and 10 get true.
     return other.stateId == 1 || other.stateId == 10;
 }
}
