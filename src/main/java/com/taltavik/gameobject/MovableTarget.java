/*
 * Lets a mover such as TimedMover set an object's position, rotation and velocity and tell it when
 * movement starts or stops.
 */
package com.taltavik.gameobject;

public interface MovableTarget {
	public void stepRotation(float degrees);
	public void translate(float x, float y);
	public void setMoving(boolean moving);

	public void rotate(float degrees);
	public void setVelocity(float xVelocity, float yVelocity);
	public float getX();
	public float getY();
	public float getRotation();
	public void onActivate();
}
