/*
 * Holds one sprite and draws it with Sprite.draw at coordinates 0, 0 on the given batch.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;

public class SpriteRenderer{
	Sprite sprite;
	
	public SpriteRenderer(Sprite sprite){
		this.sprite = sprite;
	}
	
	public void draw(PolygonSpriteBatch spriteBatch){
		Sprite.draw(spriteBatch, sprite, 0, 0);
	}
}
