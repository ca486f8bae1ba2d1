/*
 * Lays out five credit sections in two columns, each a title label above a multi-line name block,
 * then shows a sequence of 24 frames that each draw every section. The titles are the same in
 * every frame. Each name block is drawn either as built in fontOn or as a copy in fontOff, so the
 * frames vary which blocks use which font. onActivate steps through the frames on a fractional
 * timer, holds the last one, and sets finished when its step counter reaches 100.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class TeamCredits extends BaseScreen 
{
	float frameTimer;
	float scrollSpeed=0.3f;
	int index, holdFrames=240;
	List<CreditFrame> frames;
	/**
	 * Kept so that the helper methods can read fontOn and fontOff from the menu passed to the
	 * constructor.
	 */
	CreditsMenu context;
	CreditFrame currentFrame;
	public TeamCredits(int screenIndex, CreditsMenu context)
	{
		super(screenIndex, context);
		this.context=context;
		
		TextLabel temp;
		
		String[] animationNameList={"Pat Lee","Robin Hale","Jordan Price"};
		String[] soundNameList={"Alex Morgan"};
		String[] engineNameList={"Sam Rivers","Casey Ward"};
		String[] qaNameList={"Taylor Brooks","Chris Taylor","Sam Rivers","Alex Morgan","Casey Ward"};
		String[] supportNameList={"Morgan Blake","Drew Carter","Jamie Cole","Riley Stone","Quinn Avery","Kai Bennett"};
		
		// verticalPosition is a running y cursor. Each label is centered by adding half its
		// height, placing the label, then adding the other half, so the next label starts directly
		// below it.
		int verticalPosition=30;
		
		//animation
		temp=createTitleLabel("Animation", 1);
		// For example, a title 40 high with the cursor at 30 is centered at 50 and leaves the
		// cursor at 70.
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		verticalPosition+=temp.height/2;
		TextLabel animationTitle=temp;
		
		temp=createNameBlock(animationNameList, animationNameList.length);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		// Each name block adds a gap of 30 after itself, which separates its section from the next
		// title.
		verticalPosition+=temp.height/2+30;
		TextLabel animationNames=temp;
		
		//sound
		
		temp=createTitleLabel("Sound Editing", 1);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		verticalPosition+=temp.height/2;
		TextLabel soundTitle=temp;
		
		temp=createNameBlock(soundNameList, soundNameList.length);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		verticalPosition+=temp.height/2+30;
		TextLabel soundNames=temp;
		
		//engine
		
		temp=createTitleLabel("Game Engine Programming", 1);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		verticalPosition+=temp.height/2;
		TextLabel engineTitle=temp;
		
		temp=createNameBlock(engineNameList, engineNameList.length);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		verticalPosition+=temp.height/2+30;
		TextLabel engineNames=temp;
		
		//qa
		temp=createTitleLabel("Quality Assurance", 1);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		verticalPosition+=temp.height/2;
		TextLabel qaTitle=temp;
		
		temp=createNameBlock(qaNameList, qaNameList.length);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(380,verticalPosition));
		// QA is the last section in the first column, so no gap is added after it.
		verticalPosition+=temp.height/2;
		TextLabel qaNames=temp;
		
		//technical
		verticalPosition=30;
		temp=createTitleLabel("Technical Support", 1);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(1020,verticalPosition));
		verticalPosition+=temp.height/2;
		TextLabel supportTitle=temp;
		
		temp=createNameBlock(supportNameList, supportNameList.length);
		verticalPosition+=temp.height/2;
		temp.setPositionVector(new Position(1020,verticalPosition));
		verticalPosition+=temp.height/2;
		TextLabel supportNames=temp;

		// Every label is wrapped once in a RenderItem, and the same objects are reused in all
		// frames, so a frame is a choice among existing items rather than a set of new labels.
		RenderItem animationTitleR=new RenderItem(animationTitle);
		RenderItem animationNamesR=new RenderItem(animationNames);
		RenderItem soundTitleR=new RenderItem(soundTitle);
		RenderItem soundNamesR=new RenderItem(soundNames);
		RenderItem engineTitleR=new RenderItem(engineTitle);
		RenderItem engineNamesR=new RenderItem(engineNames);
		RenderItem qaTitleR=new RenderItem(qaTitle);
		RenderItem qaNamesR=new RenderItem(qaNames);
		RenderItem supportTitleR=new RenderItem(supportTitle);
		RenderItem supportNamesR=new RenderItem(supportNames);
		
		// Styled copies exist only for the five name blocks, each drawn in fontOff; no title gets
		// a copy.
		RenderItem animationNamesRC=makeStyledCopy(animationNames);
		RenderItem soundNamesRC=makeStyledCopy(soundNames);
		RenderItem engineNamesRC=makeStyledCopy(engineNames);
		RenderItem qaNamesRC=makeStyledCopy(qaNames);
		RenderItem supportNamesRC=makeStyledCopy(supportNames);
		
		frames=new ArrayList<CreditFrame>();
		
		// The first nine frames are identical and draw every block in its original font, so the
		// layout is shown unchanged for nine steps.
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		// From here on, frames 10 to 24 swap different name blocks for their fontOff copies, in
		// the fixed order given by this list.
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesR));
		

		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesR, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesR));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesR, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesRC));
		
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesR, 
				qaTitleR, 
				qaNamesR, 
				supportTitleR, 
				supportNamesRC));
		
		// The last frame uses the fontOff copy of every name block. It is the frame held on screen
		// after the index passes the end of the list.
		frames.add(new CreditFrame( 
				animationTitleR, 
				animationNamesRC, 
				soundTitleR, 
				soundNamesRC, 
				engineTitleR, 
				engineNamesRC, 
				qaTitleR, 
				qaNamesRC, 
				supportTitleR, 
				supportNamesRC));
		
		// The first frame is shown before onActivate has advanced the index.
		currentFrame=frames.get(0);

	}
	
	private TextLabel createTitleLabel(String name, int unitNo)
	{
		// The third constructor argument is (fontOn.lineHeight + 15) * 0.5 * unitNo, truncated to
		// int. With lineHeight 40 and unitNo 1 that gives 27.5, truncated to 27. The scale
		// argument is 0.5 here, against 0.75 for name blocks.
		TextLabel label=new TextLabel(context.fontOn,640, (int)((context.fontOn.lineHeight+15)*0.5f*unitNo), name, 0.5f);
		return label;
	}
	
	private TextLabel createNameBlock(String[] names, int unitNo)
	{
		// Each name is followed by a newline, the last one included, so two names A and B give A,
		// newline, B, newline. An empty array gives an empty string.
		String nameList="";
		for(String name : names)
		{
			nameList+=name+"\n";
		}
		// unitNo is the name count, so the third argument grows with the list. With lineHeight 40
		// and three names it is (40 + 15) * 0.75 * 3 = 123.75, truncated to 123.
		return new TextLabel(context.fontOn,640, (int)((context.fontOn.lineHeight+15)*0.75f*unitNo),nameList, 0.75f);
	}

	/**
	 * Builds the fontOff variant of a name block by setting the font field of a copy and wrapping
	 * the copy in a new RenderItem.
	 */
	private RenderItem makeStyledCopy(TextLabel label)
	{
		TextLabel copy=label.copy();
 		copy.font=context.fontOff;
		return new RenderItem(copy);
	}
	
	@Override
	protected void onActivate()
	{
		// frameTimer gains 0.3 per call, so the index rises about once every 3.3 calls. The 24
		// frames are used up after 23 steps, about 77 calls, and reaching 100 steps takes about
		// 333 calls.
		frameTimer+=scrollSpeed;
		if(frameTimer>=1)
		{
			frameTimer-=1;
			index++;
			// the last frame stays on screen until the counter reaches 100
			if(index>=100)
			{
				finished=true;
			}
			// Past index 23 there is no frame, so this guard leaves currentFrame on the last frame
			// for the remaining 77 steps up to 100.
			if(index<frames.size())
			currentFrame=frames.get(index);
		}
	}

	@Override
	protected void onRender(PolygonSpriteBatch g)
	{
	}

	@Override
	protected void onRenderOverlay(PolygonSpriteBatch g)
	{
		currentFrame.draw(g);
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
