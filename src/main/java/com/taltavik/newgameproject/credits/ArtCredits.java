/*
 * Shows the art credit entries built by CreditsMenu.buildEntries one at a time in the overlay.
 * onActivate steps to the next entry on a fractional timer and sets finished after the last entry.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.List;

public class ArtCredits extends BaseScreen 
{
	float timer, stepDelta=0.3f;
	int index, holdFrames=240;
	List<CreditFrame> items;
	
	CreditFrame currentItem;
	public ArtCredits(int screenIndex, CreditsMenu context)
	{
		super(screenIndex, context);
		items=context.buildEntries("ART BY", "CHRIS TAYLOR");
		// buildEntries must return at least one entry, since get(0) is called here.
		currentItem=items.get(0);
		index=0;
	}

	@Override
	protected void onActivate()
	{
		// Adding 0.3 per call advances the entry on the fourth call (0.3, 0.6, 0.9, 1.2), and the
		// 0.2 remainder carries over to the next step.
		timer+=stepDelta;
		if(timer>=1)
		{
			timer-=1;
			index++;
			if(index>=items.size())
			{
				finished=true;
			}
			else
			{
				currentItem=items.get(index);
			}
			
		}
	}

	@Override
	protected void onRender(PolygonSpriteBatch g)
	{
	}

	@Override
	protected void onRenderOverlay(PolygonSpriteBatch g)
	{
		currentItem.draw(g);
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
		
	}

	@Override
	public void onShow()
	{
		
	}

}
