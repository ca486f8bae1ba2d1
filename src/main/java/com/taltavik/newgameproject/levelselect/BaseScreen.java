/*
 * Base for overlay screens owned by a gameplay screen: it stores an id and the owning screen. Its
 * public entry points activate, render and renderOverlay each forward to a protected abstract hook
 * (onActivate, onRender, onRenderOverlay). Subclasses supply those hooks plus the input, show,
 * hide and pause handlers.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Actor;

public abstract class BaseScreen implements Actor {

    public int screenId;
    com.taltavik.gameplay.BaseScreen owner;
    public boolean finished;
    
    public BaseScreen(int screenId, com.taltavik.gameplay.BaseScreen owner)
    {
        this.screenId=screenId;
        this.owner=owner;
    }
    
    public void activate()
    {
        onActivate();
    }
    
    protected abstract void onActivate();

    public abstract void onPointerMove(int x, int y) ;

    public abstract void onTouchDown(int id, int x, int y) ;

    protected abstract void onRender(PolygonSpriteBatch g) ;

    public void render(PolygonSpriteBatch g, float deltaTime)
    {
        onRender(g);
    }
    
    public abstract void onShow() ;
    public abstract void onTouchUp(int id, int x, int y) ;
    protected abstract void onRenderOverlay(PolygonSpriteBatch g);
    
    public void renderOverlay(PolygonSpriteBatch g)
    {
        onRenderOverlay(g);
    }
    
    public abstract void onTouchDragged(int id, int x, int y) ;
    public abstract void onHide();
    
    public abstract void onPause() ;
    
    public abstract void onResume() ;
   
    
    @Override
    public String toString() {
        // HintScreen, which passes id 3, prints as "Screen: 3".
        return "Screen: " + screenId;
    }
}
