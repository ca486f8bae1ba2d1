package com.taltavik.engine;

/**
 * Receives the callbacks of the skeleton animations an ActorRenderer plays for it.
 */
public interface Actor {

	/**
	 * An animation has played its loops to the end.
	 * @param animationId id of the animation (AnimRegistry)
	 */
	void onAnimationEvent(int animationId);

	/**
	 * An event keyed in an animation has fired.
	 * @param animationId id of the animation (AnimRegistry)
	 * @param time time of the event in the animation
	 * @param eventName name of the event
	 */
	void onMessage(int animationId, float time, String eventName);
}
