/*
 * Intro screen of the credits. The constructor loads four sprites from a CREDITS atlas and builds
 * a version label, onRenderOverlay draws them, and onActivate counts calls until the screen is
 * finished. The free version draws only the first sprite and the label, and the atlas is disposed
 * when the screen is hidden.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.levelselect.SpriteButton;

public class CreditsIntroScreen extends BaseScreen
{
	TextLabel versionLabel;
	int frameCount, holdFrames=240;
	RenderItem barrSprite, animSprite,labSprite, lineSprite;
	ResourceLoader creditsAtlas;
	
	
	public CreditsIntroScreen(int screenIndex, CreditsMenu a_parent)
	{
		super(screenIndex, a_parent);
		
		creditsAtlas=new ResourceLoader("CREDITS", 2048, 2048, 4, true);
		
		GameApp.instance.platform.getVersionName();
		versionLabel=new TextLabel(a_parent.fontOn, 600, 50, "version 3.0.7", 1);
		versionLabel.setHorizontalAlign(1);
		versionLabel.setVerticalAlign(1);
		
		// Each sprite is wrapped in a SpriteButton at a fixed position and then in a RenderItem,
		// which is the object onRenderOverlay renders.
		barrSprite=new RenderItem(new SpriteButton(0, 640, 282,new Sprite("GUI/startScreen/BARR_N_on",creditsAtlas)));
		animSprite=new RenderItem(new SpriteButton(0, 855, 282,new Sprite("GUI/startScreen/animation/28",creditsAtlas)));
		labSprite=new RenderItem(new SpriteButton(0, 960, 480,new Sprite("GUI/startScreen/lab_on",creditsAtlas)));
		lineSprite=new RenderItem(new SpriteButton(0,640, 408,new Sprite("GUI/startScreen/line_on",creditsAtlas)));
		
		frameCount=0;
	}

	@Override
	protected void onActivate()
	{
		frameCount++;
		// finished becomes true on the 241st call, when frameCount first exceeds holdFrames of
		// 240.
		finished=(frameCount>holdFrames)? true:false;
	}

	@Override
	protected void onRender(PolygonSpriteBatch g)
	{
	}

	@Override
	protected void onRenderOverlay(PolygonSpriteBatch g)
	{
		barrSprite.render(g);
		// When GameManager.isFreeVersion is set, the other three sprites are skipped, and only
		// barrSprite and the version label are drawn.
		if(!GameManager.isFreeVersion)
		{
		animSprite.render(g);
		labSprite.render(g);	
		lineSprite.render(g);
		}
		
		versionLabel.drawAt(g,640, 600);
	
	}
	@Override
	public void onShow() 
	{
		
	}
	
	@Override
	public void onMessage(int code, float param1, String info)
	{
		
	}

	@Override
	public void onTouchDown(int pointer, int x, int y)
	{
	}
	
	@Override
	public void onTouchUp(int pointer, int x, int y)
	{
		
	}

	@Override
	public void onTouchDragged(int pointer, int x, int y)
	{
		
	}

	@Override
	public void onPointerMove(int x, int y)
	{
		
	}

	@Override
	public void onAnimationEvent(int keyCode)
	{
		
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void onResume()
	{
		
	}

	@Override
	public void onHide()
	{
		// All four sprites draw from creditsAtlas, so after this dispose the screen must not be
		// rendered again without a new atlas.
		creditsAtlas.dispose();
	}

}
