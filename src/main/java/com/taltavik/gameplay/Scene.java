/*
 * Abstract base that holds a game object, a grid of sprite sheets with its size and layer, and a
 * renderer; subclasses supply update and handle.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.ActorRenderer;
import com.taltavik.engine.SpriteSheet;

public abstract class Scene
{
	public GameObject entity;

	public SpriteSheet[][] tiles;

	public int width;
	public int height;
	public int layer;

	public ActorRenderer view;

	public abstract void update();

	public abstract void handle(int animationId, boolean restart, int loops);

	// optional hook, does nothing by default
	public void onTilesChanged(SpriteSheet[] frames, int duration)
	{
	}
}
