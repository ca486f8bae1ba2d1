/*
 * Shows a fixed sequence of 33 credit frames, each holding one CREDITS label, and advances through
 * them on a fractional timer in onActivate until finished is set. The frames use two render items:
 * the label in context.textOff and a copy whose font is set to context.textOn. The sequence
 * therefore switches which font the label is drawn in as it runs.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class CreditsScroller extends BaseScreen
{
	float timer, stepDelta=0.3f;
	int index, holdFrames=240;
	CreditFrame currentItem;
	List<CreditFrame> items;
 	
	public CreditsScroller(int screenIndex, CreditsMenu context)
	{
		super(screenIndex, context);
		
		TextLabel label=new TextLabel(context.textOff, 640,360,"CREDITS", 1);
		label.setHorizontalAlign(1);
		label.setVerticalAlign(1);
		label.setPositionVector(new Position(640,360));
		TextLabel copy=label.copy();
		copy.font=context.textOn;

		RenderItem headerItem=new RenderItem(label);
		RenderItem headerCopy=new RenderItem(copy);
		
		// 50 is only the initial capacity; 33 frames are added.
		items=new ArrayList<CreditFrame>(50);
		// The order of this list is the display order. Frames 1 to 11 use headerItem, frames 12 to
		// 17 mix the two items, and frames 18 to 33 all use headerCopy.
		items.add(new CreditFrame(headerItem));
		
		items.add(new CreditFrame(headerItem));
		items.add(new CreditFrame(headerItem));
		
		items.add(new CreditFrame(headerItem));
		items.add(new CreditFrame(headerItem));
		
		items.add(new CreditFrame(headerItem));
		items.add(new CreditFrame(headerItem));
		
		items.add(new CreditFrame(headerItem));
		items.add(new CreditFrame(headerItem));
 
		items.add(new CreditFrame(headerItem));
		items.add(new CreditFrame(headerItem));
		
		items.add(new CreditFrame(headerCopy));
 		items.add(new CreditFrame(headerItem));

		items.add(new CreditFrame(headerCopy));
 		items.add(new CreditFrame(headerCopy));

		items.add(new CreditFrame(headerItem));
 		items.add(new CreditFrame(headerItem));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		items.add(new CreditFrame(headerCopy));
		
		items.add(new CreditFrame(headerCopy));
		
		// The first frame is shown before the timer has taken any step.
		currentItem=items.get(0);
	}

	@Override
	protected void onActivate()
	{
		// At 0.3 per call each frame lasts three or four calls, so the 33 frames take roughly 110
		// calls before finished is set.
		timer+=stepDelta;
		if(timer>=1)
		{
			timer-=1;
			index++;
			if(index>=items.size())
			{
				// When index passes the last frame, currentItem stays on the final frame, so
				// onRenderOverlay keeps drawing it after finished becomes true.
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
