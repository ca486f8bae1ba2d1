/*
 * Moves a gravity-free Box2D body for a door, elevator or hydraulic lift, drawn by a DisplayEntity
 * that shares its position and voiced by an optional three-part sound. Speeds arrive from
 * keyframes, actions or setVelocity and are kept in offset and angularVelocity in metres and
 * radians per second. lateUpdate pushes them to the body while isMoving; when the platform is
 * still, update pins the body and measures drift against a shadow copy. loadSounds must run before
 * a door or elevator is built, since only it fills those arrays; hydraulic sounds load on first
 * use.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.Keyframe;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameplay.DisplayEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.timeline.tween.PointTween;
import com.taltavik.timeline.tween.Timeline;
import com.taltavik.timeline.tween.RotationTween;

public class LiftPlatform extends InvisibleFreeBody {
	/**
	 * Start, fill and end sounds shared by every door.
	 */
	private static SoundEffect[] doorSounds;
	
	private static SoundEffect[] elevatorSounds;
	
	private static SoundEffect[] hydraulicSounds;
	
	/**
	 * null when effect names none of the three sound sets.
	 */
	public ThreeTrackSound soundPlayer;
	
	DisplayEntity renderer;
	
	/**
	 * Bare instance used only as shadowBody, holding a copy of position and rotation.
	 */
	private LiftPlatform(){
	
	}
	public LiftPlatform(String name, float[] vertices, Body body, DisplayEntity renderer, boolean oneSided, String effect, Dictionary<String, String> gameobject) {
		super(name, vertices, body, gameobject);
		
		// soundRange defaults to 1280 and goes to whichever sound player is built.
		int range = Integer.parseInt(gameobject.getOrDefault("soundRange", "1280"));
		if(effect.equals("door")){
			soundPlayer = new ThreeTrackSound(this, doorSounds[0], doorSounds[1], doorSounds[2], range);
		} else if(effect.equals("elevator")) {
			soundPlayer = new ThreeTrackSound(this, elevatorSounds[0], elevatorSounds[1], elevatorSounds[2], range);
		} else if(effect.equals("hydraulicLift")) {
			
			if(hydraulicSounds == null){
				hydraulicSounds = new SoundEffect[]{
					SoundEffect.create(1.0f, "audio/sound/hydraulicLift/start").load(),
					SoundEffect.create(1.0f, "audio/sound/hydraulicLift/fill").load(),
					SoundEffect.create(1.0f, "audio/sound/hydraulicLift/end").load()
				};
			}
			
			soundPlayer = new ThreeTrackSound(this, hydraulicSounds[0], hydraulicSounds[1], hydraulicSounds[2], range);

		} else {
			soundPlayer = null;
		}	
		
		this.renderer = renderer;
		renderer.position = position;
		
		body.setGravityScale(0);
		// Copies the renderer's bounds and moves the renderer to the starting position.
		this.onPause();
		this.oneSided = oneSided;
		saveState();

	}
	
	public static void loadSounds(){
		doorSounds = new SoundEffect[]{
				SoundEffect.create(1.0f, "audio/sound/door/start").load(),
				SoundEffect.create(1.0f, "audio/sound/door/fill").load(),
				SoundEffect.create(1.0f, "audio/sound/door/end").load()
			};
			
			elevatorSounds = new SoundEffect[]{
					SoundEffect.create(1.0f, "audio/sound/elevator/start").load(),
					SoundEffect.create(1.0f, "audio/sound/elevator/fill").load(),
					SoundEffect.create(1.0f, "audio/sound/elevator/end").load()
			};
	}

	@Override
	public void update(){
		if(isMoving){
			lateUpdate();
		} else {
			// The first still frame only makes the shadow copy; offset is measured from the next
			// one.
			if(shadowBody == null){
				shadowBody = new LiftPlatform();
				shadowBody.position = new Position(position);
				shadowBody.rotation = 0;
			} else {
				offset.x = (position.x - shadowBody.position.x);
				offset.y = (position.y - shadowBody.position.y);
			}
			body.setLinearVelocity(0, 0);
			body.setAngularVelocity(0);
			
			// Radians become degrees, 57.29578 per radian, with the sign flipped, e.g. -pi/2 gives
			// 90.
			rotation = -body.getAngle() * 57.29578f;
			renderer.rotation = rotation;
			
			shadowBody.position.x = position.x;
			shadowBody.position.y = position.y;
			return;
		}
	}
	
	@Override
	public void draw(PolygonSpriteBatch spriteBatch, Position drawPosition) {
		renderer.draw(spriteBatch, drawPosition);
	}
	
	@Override
	public void onKeyframe(Timeline active, Keyframe last, Keyframe upcoming) {
		if (active instanceof PointTween) {
			// Offset change per unit of keyframe time, e.g. 60 over a gap of 30 gives 2, then 2 *
			// 120 * 0.01 = 2.4.
			offset.x = (upcoming.offsetX - last.offsetX)/Math.abs(upcoming.time-last.time);
			offset.y = (upcoming.offsetY - last.offsetY)/Math.abs(upcoming.time-last.time);
			// convert to m/s
			offset.x = offset.x * 120.0f * 0.01f;
			offset.y = offset.y * 120.0f * 0.01f;
			
			
		} else if (active instanceof RotationTween){
			angularVelocity = (upcoming.offsetZ - last.offsetZ)/Math.abs(upcoming.time-last.time);
			
			// Degrees per frame times 120 and degreesToRadians gives radians per second, with the sign
			// flipped to match the body.
			angularVelocity = -angularVelocity * 120.0f * MathUtils.degreesToRadians;
		}
	}
	
	@Override
	public boolean intersects(Rectangle other) {
		return renderer.intersects(other);
	}
	
	@Override
	public boolean applyAction(GameAction action){
		try {
			if(action.params != null){
				float dx = (float)action.params.optDouble("dx", 0);
				float dy = (float)action.params.optDouble("dy", 0);
				// Without a "frames" value time is 1, so the whole move takes one frame.
				int time = action.params.optInt("frames", 1);
				// e.g. dx 90 with frames 30 gives 3, then 3 * 120 * 0.01 = 3.6.
				offset.x = dx/time;
				offset.y = dy/time;
				// convert to m/s
				offset.x = offset.x * 120.0f * 0.01f;
				offset.y = offset.y * 120.0f * 0.01f;
			}
		} catch (Exception ex) {
			// A bad parameter only prints a trace; the base action still runs.
			ex.printStackTrace();
		}
		
		return super.applyAction(action);
	}
	
	@Override
	public void onStart(){
		if(soundPlayer != null){
			soundPlayer.update();
		}
		// Metres times 100 and flipped degrees put the drawing where the body now is.
		renderer.position.x = body.getPosition().x * 100.0f;
		renderer.position.y = body.getPosition().y * 100.0f;
		renderer.rotation = -body.getAngle() * 57.29578f;
	}

	@Override
	public void stepRotation(float step) {
		// The step is scaled by 40 before becoming radians per second, e.g. 0.5 gives 20 degrees,
		// about -0.349.
		step = step * 40;
		angularVelocity = -step * MathUtils.degreesToRadians;
		isMoving = offset.x != 0 || offset.y != 0 || step != 0;
		body.setAngularVelocity(angularVelocity);
	}

	@Override
	public void translate(float dx, float dy) {
		super.translate(dx, dy);
		// The arguments are used as an absolute point, e.g. 300, 200 places the body at 3, 2
		// metres.
		body.setTransform(dx * 0.01f, dy * 0.01f, body.getAngle());
	}

	@Override
	public void afterEvent(Cinematic c) {
		// A shadow copy at the current position makes the next still frame measure drift from
		// here.
		shadowBody = new LiftPlatform();
		shadowBody.position = new Position(position);
		shadowBody.rotation = 0;
	}

	private int lastSoundFrame;
	@Override
	public void detach(GameContext world){
		super.detach(world);
		
		if(soundPlayer != null){
			// The sound player is stopped when the platform leaves the world.
			soundPlayer.stop(false);
		}
	}
	
	@Override
	public void setMoving(boolean moving) {
		if(soundPlayer != null){
			//Only play the end if it has been more than 30 frames since the last update call
			soundPlayer.stop(moving && ((GameApp.frameCount - lastSoundFrame) > 30));
			lastSoundFrame = GameApp.frameCount;
		}
	}

	@Override
	public void rotate(float degrees) {
		// Sets the body angle outright, negated and in radians, keeping its position.
		body.setTransform(body.getPosition(), -degrees * MathUtils.degreesToRadians);	
	}

	@Override
	public void setVelocity(float xVelocity, float yVelocity) {
		// Velocity is scaled by 0.59999996 before reaching the body and offset, e.g. 5 becomes
		// about 3.
		xVelocity = xVelocity * 0.59999996f;
		yVelocity = yVelocity * 0.59999996f;
		body.setGravityScale(0);
		body.setLinearVelocity(xVelocity, yVelocity);
		offset.x = xVelocity;
		offset.y = yVelocity;
		isMoving = xVelocity != 0 || yVelocity != 0;
	}
	
	
	@Override
	public void reset(){
		super.reset();
		// The saved position and rotation are turned back into metres and radians for the body,
		// with the sign flipped as in rotate().
		body.setTransform(position.x * 0.01f, position.y * 0.01f, -rotation * MathUtils.degreesToRadians);
		// The body is halted and woken at the restored transform, and the renderer is paused and
		// reset with it.
		body.setLinearVelocity(0, 0);
		body.setAwake(true);
		renderer.onPause();
		angularVelocity = 0;
		isMoving = false;
		renderer.reset();
	}
	
	@Override
	protected void lateUpdate() {
		super.lateUpdate();
		// offset and angularVelocity are already in metres and radians per second here.
		body.setLinearVelocity(offset.x, offset.y);
		body.setAngularVelocity(angularVelocity);
		renderer.onPause();
	}
	
	@Override
	protected void earlyUpdate(){
		super.earlyUpdate();
		// Requires shadowBody to be set by update or afterEvent first.
		shadowBody.position.x = position.x;
		shadowBody.position.y = position.y;
		shadowBody.rotation = rotation;
	}
	
	@Override
	public void onPause(){
		minX = renderer.minX;
		minY = renderer.minY;
		maxX = renderer.maxX;
		maxY = renderer.maxY;
		renderer.translate(position.x, position.y);
	}
	
	@Override
	public float getX() {
		return position.x;
	}

	@Override
	public float getY() {
		return position.y;
	}

	@Override
	public float getRotation() {
		// Degrees as copied from the body in update and onStart.
		return renderer.rotation;
	}

	@Override
	public void onActivate() {
		if(soundPlayer != null){
			// The frame is noted so setMoving can tell how long the sound has run.
			soundPlayer.start(1, true);
			lastSoundFrame = GameApp.frameCount;
		}
	}
}
