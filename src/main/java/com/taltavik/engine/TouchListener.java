package com.taltavik.engine;

/**
 * Observes the raw pointers; positions are already scaled to the 1280x720 screen.
 */
public interface TouchListener {

	void pointerDown(int pointer);

	void pointerUp(int pointer);

	/**
	 * x and y arrive already scaled, so implementations must not scale them again.
	 */
	void setPosition(int pointer, int x, int y);

	/**
	 * Called once per fixed update step.
	 */
	void update();
}
