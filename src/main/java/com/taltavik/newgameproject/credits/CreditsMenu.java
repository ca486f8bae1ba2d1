/*
 * Runs the credits sequence. A flickering background is picked at random from a list of frames,
 * and a chain of seven credit screens is drawn over it. update picks a new background page about
 * every 20 updates and activates the current screen on each update. It moves to the next screen
 * once the current one reports finished and no pointer is held. render draws the page first and
 * then the screen's overlay. Touch input only records which pointer is down, which holds the
 * advance. buildEntries swaps the frame list for title and subtitle frames whose alternate looks
 * appear more often towards the end of the list.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.Cursor;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class CreditsMenu extends com.taltavik.gameplay.BaseScreen {

    /**
     * Index into entries, chosen at random in update and read by render every frame.
     */
    int                   currentPage;
    List<CreditFrame>     entries;
    BitmapFont            fontOff;
    BitmapFont            fontOn;
    BitmapFont            textOff;
    BitmapFont            textOn;
    ResourceLoader        atlas;
    Sprite                lineOff;
    Sprite                lineOn;
    /**
     * Grows by pageInterval on each update, and a new page is picked when it reaches 1, so 0.05
     * gives a change roughly every 20 updates.
     */
    float                 pageTimer;
    float                 pageInterval = 0.05f;
    /**
     * Ordered list of credit screens; selectedIndex and selectedItem track the one currently
     * playing.
     */
    BaseScreen[]          menuItems;
    int                   selectedIndex;
    BaseScreen            selectedItem;
    RenderItem            bgOff;
    RenderItem            bgOn;
    /**
     * -999 means no pointer is down; any other value is the pointer id recorded by onTouchDown.
     */
    int                   heldPointer;

    public CreditsMenu() {
        // Credits text is forced to English; onBackPressed and the last screen restore
        // GameManager.languageBeforeCredits.
        Localization.setLanguage(Localization.Language.english);
        // A font that fails to load is printed and skipped, leaving its field null.
        try {
            this.fontOff = MainScreen.instance.smallOnFont;
            this.fontOn = MainScreen.instance.smallOffFont;
            this.textOff = new BitmapFont("GUI/credits/fonts/bigOFF", "bigOFF");
            this.textOn = new BitmapFont("GUI/credits/fonts/bigON", "bigON");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One atlas is shared by the line sprites and both background sprites.
        this.atlas = new ResourceLoader("VIEW_CREDITS", 2048, 2048, 4, true);
        this.lineOff = new Sprite("GUI/credits/lineOFF.png", this.atlas);
        this.lineOn = new Sprite("GUI/credits/lineON.png", this.atlas);
        // The array order is the play order; each screen gets this menu so it can reach its fonts.
        this.menuItems = new BaseScreen[] {new CreditsIntroScreen(0, this), new CreditsScroller(0, this), new DesignCredits(0, this), new ArtCredits(0, this), new ProgrammingCredits(0, this), new TeamCredits(0, this), new SpecialThanksScreen(0, this)};
        this.selectedIndex = 0;
        this.selectedItem = this.menuItems[this.selectedIndex];
        this.bgOff = new RenderItem(new Sprite("GUI/credits/bgOff.png", this.atlas), 0.0f, 0.0f);
        this.bgOn = new RenderItem(new Sprite("GUI/credits/bgOn.png", this.atlas), 0.0f, 0.0f);
        // Three frames, two with the OFF background and one with the ON background, so OFF holds
        // two of the three slots a random pick can land on.
        this.entries = new ArrayList(40);
        this.entries.add(new CreditFrame(this.bgOff));
        this.entries.add(new CreditFrame(this.bgOff));
        this.entries.add(new CreditFrame(this.bgOn));
        this.heldPointer = -999;
    }

    @Override
    public void onPointerMove(int x, int y) {}

    @Override
    public void onBackPressed() {
        Localization.setLanguage(GameManager.languageBeforeCredits);
        // Leaves the credits by switching GameManager to screen 1.
        GameManager.setScreen(1);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onKeyUp(int keyCode) {}

    @Override
    public void onMouseMoved(int x, int y) {}

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // With a gamepad any release clears the hold; otherwise only the pointer that pressed does.
        if (this.heldPointer == pointer || GameApp.instance.platform.hasGamepad()) {
            this.heldPointer = -999;
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // A later touch overwrites an earlier pointer id, and only that later pointer's release
        // clears it (unless a gamepad is present).
        this.heldPointer = pointer;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {}

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The background page is drawn before the screen overlay so the overlay sits on top.
        this.entries.get(this.currentPage).draw(polygonSpriteBatch);
        selectedItem.renderOverlay(polygonSpriteBatch);
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void update() {
        if (GameApp.instance.platform.hasGamepad()) {
            Cursor.visible = true;
        } else {
            Cursor.visible = false;
        }
        this.pageTimer += this.pageInterval;
        if (this.pageTimer >= 1.0f) {
            // Subtracting rather than zeroing keeps the leftover fraction, so the average rate
            // stays steady.
            this.pageTimer -= 1.0f;
            // The range is bounded by entries.size(), so after buildEntries the pick covers its 52
            // frames instead of the first 3.
            this.currentPage = AnimRegistry.randomInRange(0, this.entries.size());
        }
        // Advances one screen per update once the current one finishes and no pointer is held,
        // hiding the finished screen and showing the next; nothing stops the index at the end, so
        // the last screen must switch away first.
        if (this.selectedItem.finished && this.heldPointer == -999) {
            this.selectedItem.onHide();
            this.selectedIndex++;
            this.selectedItem = this.menuItems[this.selectedIndex];
            this.selectedItem.onShow();
        }
        // Runs on every update, including the one that just switched screens, so a new screen is
        // activated immediately.
        this.selectedItem.activate();
    }

    @Override
    public void renderModel(ModelBatch modelBatch) {}

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float delta) {
        // This variant draws nothing; it only resets the shared Sprite draw state.
        Sprite.resetDrawState();
    }

    // Builds the background frames: a title and a subtitle that switch from their OFF to their ON look over time.
    public List<CreditFrame> buildEntries(String title, String subtitle) {
        // Title label, 800 by 100, placed at (640, 288); it and its copy differ only in font,
        // giving the two looks of the same text.
        TextLabel textLabelCopy = new TextLabel(this.fontOn, 800, 100, title, 1.0f);
        textLabelCopy.setHorizontalAlign(1);
        textLabelCopy.setVerticalAlign(1);
        textLabelCopy.setPositionVector(new Position(640.0f, 288.0f));
        TextLabel copy = textLabelCopy.copy();
        copy.font = this.fontOff;
        // Subtitle label sits below the title at (640, 371.07); copy2 is the same label in the
        // textOn font.
        TextLabel textLabel = new TextLabel(this.textOff, 800, 100, subtitle, 1.0f);
        textLabel.setHorizontalAlign(1);
        textLabel.setVerticalAlign(1);
        textLabel.setPositionVector(new Position(640.0f, 371.0736f));
        TextLabel copy2 = textLabel.copy();
        copy2.font = this.textOn;
        RenderItem renderItem = new RenderItem(textLabelCopy);
        RenderItem renderItem2 = new RenderItem(copy);
        // The line sprites start at (300, 360) but are rescaled and moved below to sit under the
        // subtitle.
        RenderItem renderItem3 = new RenderItem(this.lineOff, 300.0f, 360.0f);
        RenderItem renderItem4 = new RenderItem(this.lineOn, 300.0f, 360.0f);
        RenderItem renderItem5 = new RenderItem(textLabel);
        RenderItem renderItem6 = new RenderItem(copy2);
        // The line is sized from the subtitle's width measured in its textOff font.
        float subtitleWidth = textLabel.font.getStringWidth(textLabel.text);
        // For example, a 600-wide subtitle with a 300-wide line sprite gives scaleX 2.
        renderItem3.scaleX = subtitleWidth / this.lineOff.getWidth();
        renderItem4.scaleX = renderItem3.scaleX;
        // Centres the line on a 1280-wide screen: a 600-wide subtitle puts it at x = (1280 - 600)
        // / 2 = 340.
        renderItem3.position.x = (1280.0f - subtitleWidth) * 0.5f;
        renderItem4.position.x = renderItem3.position.x;
        // With a label height of 100, the top is 371.07 - 50 = 321.07 and the line sits 4 above,
        // at 317.07.
        float subtitleTop = textLabel.position.y - (textLabel.height / 2.0f);
        renderItem3.position.y = subtitleTop - 4.0f;
        renderItem4.position.y = subtitleTop - 4.0f;
        // Replaces the three background frames; capacity 60 holds the 52 frames added below.
        this.entries = new ArrayList(60);
        // The first 13 frames all use the first title item, the first subtitle item and the OFF
        // line.
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        // From here the alternates start to mix in: the second title item first, then the ON line,
        // then the second subtitle item.
        this.entries.add(new CreditFrame(renderItem2, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem, renderItem5, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem2, renderItem5, renderItem3));
        this.entries.add(new CreditFrame(renderItem2, renderItem5, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem3));
        this.entries.add(new CreditFrame(renderItem2, renderItem5, renderItem3));
        // Frames that use all three alternates dominate from here; the last 28 frames use nothing
        // else, so a random pick mostly shows that look.
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem3));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        this.entries.add(new CreditFrame(renderItem2, renderItem6, renderItem4));
        // Returns the same list that is now stored in entries.
        return this.entries;
    }

}
