/*
 * Moves a MovableTarget between its start and start plus (dx, dy), and turns it between 0 and dr
 * degrees, over a set time. Actions choose direction 1 (out), -1 (back) or 0 (stop) through
 * moveInDirection, which hands the target per-frame velocity and rotation steps. update stops the
 * target and snaps it to the end it was heading for once it leaves the bounds box or passes the
 * rotation range. A step parameter ramps speed up over several calls.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.d.switches.GameAction;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

import org.json.JSONException;

public class TimedMover extends GameObject {
	Position stepVector;
	float rotationStep;
	Position totalOffset;
	float totalRotation;
	int totalFrames;
	int frameCounter;
	MovableTarget target;
	Position startPosition;
	int currentDirection;
	Rectangle bounds;
	
	public TimedMover(MovableTarget target, Dictionary<String, String> parameters){
		stepVector = new Position(); 
		totalOffset = new Position();
		// Time is turned into frames at about 60 per second, so 500 gives 30; a time under one
		// frame gives 1 frame.
		totalFrames = Math.max(1, (int) (Float.parseFloat(parameters.getOrDefault("time", "0"))/16.666f));
		totalOffset.x = Float.parseFloat(parameters.getOrDefault("dx", "0"));
		totalOffset.y = Float.parseFloat(parameters.getOrDefault("dy", "0"));
		totalRotation = Float.parseFloat(parameters.getOrDefault("dr", "0"));
		// e.g. dx 300 over 30 frames is 10 per frame.
		stepVector.x = totalOffset.x/totalFrames;
		stepVector.y = totalOffset.y/totalFrames;
		rotationStep = totalRotation/totalFrames;
		currentDirection = 0;
		this.target = target;
		// The start is read when the mover is built, so the target must already be placed.
		startPosition = new Position(target.getX(), target.getY());
		
		float width = Math.abs(totalOffset.x);
		float height = Math.abs(totalOffset.y);
		// Made from the path midpoint and its size plus 2, e.g. start x 100 with dx 200 gives x
		// 200 and width 202.
		bounds = new Rectangle(startPosition.x + totalOffset.x/2.0f, startPosition.y + totalOffset.y/2.0f, width + 2, height + 2);
	}
	
	@Override
	public void update() {
		frameCounter += currentDirection;
		
		if(currentDirection == 0 || bounds.contains(target.getX(), target.getY())){		
			if(currentDirection != 0 && totalRotation != 0 && ((rotationStep > 0 && (target.getRotation() < 0 || target.getRotation() > totalRotation)) || rotationStep < 0 && (target.getRotation() < totalRotation || target.getRotation() > 0))){
				int direction = currentDirection;
				// direction is saved first because moveInDirection(0) clears currentDirection.
				moveInDirection(0);
				if(direction == 1) {
					target.rotate(totalRotation);
				} else if(direction == -1) {
					target.rotate(0);
				}
			}
		} else {
			int direction = currentDirection;
			moveInDirection(0);
			if(direction == 1){
				target.translate(startPosition.x + totalOffset.x, startPosition.y + totalOffset.y);
			} else {
				target.translate(startPosition.x, startPosition.y);
			}
			
		} 
	}
	
	public void moveInDirection(float direction){
		if(currentDirection != direction){
			// Stopping calls setMoving(true); starting or reversing calls setMoving(false).
			if(direction == 0) {
				target.setMoving(true);
			} else if(currentDirection * direction <= 0 ) {
				target.setMoving(false);
				// onActivate is skipped when the target already sits at the end it is heading for.
				if((direction == 1 && target.getX() == startPosition.x + totalOffset.x && target.getY() == startPosition.y + totalOffset.y) || (direction == -1 && target.getX() == startPosition.x && target.getY() == startPosition.y)){
					;
				} else {
					target.onActivate();
				}
			}
		}
		// A ramp fraction keeps the sign but scales the speed, e.g. 0.5 gives currentDirection 1
		// at half velocity.
		currentDirection = (int)Math.signum(direction);
		target.setVelocity(stepVector.x * direction, stepVector.y * direction);
		target.stepRotation(rotationStep * direction);
	}

	@Override
	public void draw(PolygonSpriteBatch spriteBatch, Position point) {
		return;
	}
	
	@Override
	public boolean applyAction(GameAction ca){
		
		boolean finished;
		
		if(ca.params != null && ca.params.has("direction")){
			float direction = ca.params.optInt("direction");
			float stepStep = 1.0f;
			// lerpProgress in the params grows by step each call up to 1 and scales direction;
			// step 0.25 gives 0.25, 0.5, 0.75, 1, and only the last call finishes and removes it.
			if(ca.params.has("step")){
				float step = (float)ca.params.optDouble("lerpProgress", 0);
				stepStep = step + (float)ca.params.optDouble("step", 1);
				
				if(stepStep > 1.0f)
					stepStep = 1.0f;
				
				direction = direction * stepStep;
				try {
					ca.params.put("lerpProgress", stepStep);
					if(stepStep == 1.0f){
						ca.params.remove("lerpProgress");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// A fraction such as 0.5 never equals the int currentDirection, so each ramp step
			// reaches moveInDirection.
			if(currentDirection != direction){
				moveInDirection(direction);					
			}
			
			finished = stepStep == 1.0f;
			
		} else {
			finished = super.applyAction(ca);
		}
		
		return finished;
	}
	
	@Override
	public void reset(){
		super.reset();
		// Leaves the target stopped with zero velocity and rotation step.
		moveInDirection(0);
	}
	
}
