/*
 * Contract for a touch control layer: down, drag and up callbacks return whether the touch was
 * handled, alongside a touch count and a draw call.
 */
package com.taltavik.touch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public interface TouchInputHandler {


    //pointer input methods
    public boolean onTouchDown(int pointer, int screenX, int screenY);

    public boolean onTouchDragged(int pointer, int screenX, int screenY);

    public boolean onTouchUp(int pointer, int screenX, int screenY);

    public int getTouchCount();

    public void render(PolygonSpriteBatch g);
}
