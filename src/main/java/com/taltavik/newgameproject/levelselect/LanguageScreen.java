/*
 * Full-screen language picker drawn as a dimmed layer with a column of language names and, once
 * shown, a close icon. A press is tracked from onTouchDown to onTouchUp, and each button under the
 * release point goes through handleButton. handleButton sets the Localization language, stores a
 * matching name under the "locale" preference and calls applyLocale to move to another screen of
 * the owning MainScreen. The visible flag, set by onShow, decides where applyLocale goes and
 * whether the close button is drawn and acts.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.Button;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.localization.Localization;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;

import java.io.IOException;

/**
 * Language picker. Choosing a language sets it, saves it and then leaves the screen; the close
 * button works only after onShow.
 */
public class LanguageScreen extends BaseScreen{
    /**
     * Layout cursor for the language column: each button does y += spacing before use, so the six
     * buttons sit at x 640 and y 120, 200, 280, 360, 440 and 520.
     */
    int x = 640, y = 40;
    int spacing = 80;
    /**
     * Static, so each new LanguageScreen replaces the fonts seen by every other user of these
     * fields; they keep their earlier value (null on first construction) if loading throws.
     */
    public static BitmapFont fontSelected;
    public static BitmapFont fontUnselected;
    /**
     * The press being tracked, or null; only one pointer is followed at a time.
     */
    private Position touchPoint;
    private boolean visible = false;
    /**
     * Owner is cast to MainScreen, so the constructor throws ClassCastException for any other kind
     * of owner.
     */
    private MainScreen mainScreen;
    private final Button[] languageButtons;
    private final Button[] closeButtons;

    public LanguageScreen(int id, com.taltavik.gameplay.BaseScreen owner) {
        super(id,owner);
        mainScreen = (MainScreen)owner;
        try {
            fontSelected = new BitmapFont("fonts/A", "A");
            fontUnselected = new BitmapFont("fonts/A_off", "A_off");
            // Registers both fonts in the shared cache under their asset paths, so code that looks
            // fonts up by path gets these same instances.
            ActorUtil.fontCache.put("fonts/A", fontSelected);
            ActorUtil.fontCache.put("fonts/A_off", fontUnselected);
        } catch (IOException e) {
            // A load failure is only printed; construction goes on, and the buttons below still
            // use Sprite.defaultFont.
            e.printStackTrace();
        }

        // Ids skip 4, and handleButton has matching cases 1, 2, 3, 5, 6 and 7, so changing an id
        // here means changing its case too.
        languageButtons = new Button[] {
                Button.create(1, x, y+=spacing, new TextLabel(Sprite.defaultFont, 500, 80, "ENGLISH", 1f).setHorizontalAlign(1)),
                Button.create(2, x, y+=spacing, new TextLabel(Sprite.defaultFont, 500, 80, "PORTUGUÊS", 1f).setHorizontalAlign(1)),
                Button.create(3, x, y+=spacing, new TextLabel(Sprite.defaultFont, 500, 80, "FRANÇAIS", 1f).setHorizontalAlign(1)),
                Button.create(5, x, y+=spacing, new TextLabel(Sprite.defaultFont, 500, 80, "DEUTSCHE", 1f).setHorizontalAlign(1)),
                Button.create(6, x, y+=spacing, new TextLabel(Sprite.defaultFont, 500, 80, "ESPAÑOL", 1f).setHorizontalAlign(1)),
                Button.create(7, x, y+=spacing, new TextLabel(Sprite.defaultFont, 500, 80, "中文", 1f).setHorizontalAlign(1))

        };
        // Leaves the layout fields at 80 once the column is built; the close button takes its own
        // literal position.
        x = 80; y = 80;
        // Kept in its own array so onRender can draw it only while visible and onTouchUp can test
        // it after the language buttons.
        closeButtons = new Button[] {
                Button.create(8, 80, 80, new Sprite[] { new Sprite("GUI/levelSelectScreen/close.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/close_ON.png", Sprite.defaultLoader) }, 140, 140)
        };
    }

    private void handleButton(int buttonId) {

        // Every language case runs the same three steps in order: switch the live language,
        // persist its name under "locale", then leave the screen.
        switch (buttonId) {
            case 1:
                Localization.setLanguage(Localization.Language.english);
                GamePrefs.putString("locale","ENGLISH");
                applyLocale();
                break;
            case 2:
                Localization.setLanguage(Localization.Language.portuguese);
                GamePrefs.putString("locale","PORTUGUESE");
                applyLocale();
                break;
            case 3:
                Localization.setLanguage(Localization.Language.french);
                GamePrefs.putString("locale","FRENCH");
                applyLocale();
                break;
            case 5:
                Localization.setLanguage(Localization.Language.german);
                GamePrefs.putString("locale","GERMAN");
                applyLocale();
                break;
            case 6:
                Localization.setLanguage(Localization.Language.spanish);
                GamePrefs.putString("locale","SPANISH");
                applyLocale();
                break;
            case 7:
                Localization.setLanguage(Localization.Language.chinese);
                GamePrefs.putString("locale","CHINESE");
                applyLocale();
                break;
            case 8:
                // close is only active once the screen has been shown from the level menu
                if (visible) mainScreen.setScreen(mainScreen.hudScreen);
                break;
        }
    }

    /**
     * Before the first onShow the picker moves on to menuScreen; after that it returns to
     * hudScreen.
     */
    private void applyLocale() {
        if (!visible) {
            mainScreen.setScreen(mainScreen.menuScreen);
        } else {
            mainScreen.setScreen(mainScreen.hudScreen);
        }
    }

    @Override
    protected void onActivate() {
        Button b;
        for (int i = 0; i < languageButtons.length; i++) {
            b = languageButtons[i];
            // Hit test uses the press-down point: onTouchDragged does nothing here, so sliding off
            // a button keeps its font state until release.
            boolean touched = touchPoint != null && b.contains((int) touchPoint.x, (int) touchPoint.y);
            // Only type 4 buttons change font; buttons of other types keep the font they have.
            switch (b.type) {
                case 4:
                    b.label.font = touched ? fontSelected : fontUnselected;
                    break;
            }
        }
    }


    @Override
    public void onAnimationEvent(int msg) {

    }

    @Override
    public void onMessage(int msg, float value, String message) {

    }

    @Override
    public void onPointerMove(int keyCode, int type) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // A second finger going down while one press is tracked is ignored.
        if (touchPoint == null)
            touchPoint = new Position(x, y, pointer);
    }

    @Override
    protected void onRender(PolygonSpriteBatch batch) {
        // Covers the whole 1280x720 area with black at alpha 200, dimming what was drawn beneath
        // before the buttons go on top.
        Sprite.fillRect(batch, 0, 0, 1280, 720, 0, 0, 0, 200);
        for (Button b : languageButtons)
            b.draw(batch);
        for (Button b : closeButtons)
            if (visible) b.draw(batch);

    }

    @Override
    public void onShow() {
        // Shown from the level menu (the first start sets it without showing it). Nothing in this
        // class sets visible back to false, so once shown the screen stays in returning mode.
        visible = true;
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Releases from any other pointer are ignored and leave the tracked press in place.
        if (touchPoint != null && touchPoint.pointerId == pointer) {
            Button b;
            for (int i = 0; i < languageButtons.length; i++) {
                b = languageButtons[i];
                if (b.contains(x, y)) {
                    // No break after a hit: overlapping buttons would each fire, and a language
                    // choice has already called setScreen before the loop ends.
                    handleButton(b.getId());
                }
            }
            for (Button button : closeButtons) {
                if (button.contains(x, y)) {
                    // Routed through handleButton, whose case 8 checks visible, so a release over
                    // the hidden close area does nothing before onShow.
                    handleButton(button.getId());
                }
            }
            // Cleared after every matched release, so the next onTouchDown starts a new press.
            touchPoint = null;
        }
    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch batch) {
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onHide() {

    }

}
