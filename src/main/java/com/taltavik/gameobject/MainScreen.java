/*
 * Top-level screen that switches between menu screens and a running level. When currentScreen is
 * non-null, update, rendering and most input go to that menu screen; when it is null, the static
 * world, the camera and the level controls run instead. The constructor loads fonts and opens
 * either the start screen or the language screen, depending on whether a locale is saved; init
 * builds the world and the level-select and hint screens, and startLevel loads a level and builds
 * both control sets. The static instance and world fields let other classes reach the running
 * screen until release clears them.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.Sprite;
import com.taltavik.touch.OnScreenControls;
import com.taltavik.touch.TouchControls;
import com.taltavik.touch.TouchInputHandler;
import com.taltavik.gameplay.BaseScreen;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.Cursor;
import com.taltavik.localization.LocaleListener;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.transition.FadeTransition;
import com.taltavik.newgameproject.levelselect.HintScreen;
import com.taltavik.newgameproject.levelselect.LanguageScreen;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.newgameproject.levelselect.StartScreen;

import java.io.IOException;

public class MainScreen extends BaseScreen implements LocaleListener {
    /**
     * Null until init runs and again after release.
     */
    public static ActorUtil world;
    public static MainScreen instance;
    public static boolean tutorialStepActive = false;
    public static boolean resetAtLevel11 = false;
    /**
     * Set by a back press in the tutorial step at checkpoint 1 or at checkpoint 11; the next back
     * press then calls exitLevel. This class sets it but never clears it.
     */
    public static boolean pendingReset = false;
    public OnScreenControls touchControls;
    /**
     * The control set that receives level touch events: touchControls or keyControls, chosen in
     * startLevel and switchControls.
     */
    public TouchInputHandler activeControls;
    public SpriteRenderer screenFilter;
    /**
     * Set to the level-select screen in init; exitLevel switches to it and onResume forwards to
     * it.
     */
    public com.taltavik.newgameproject.levelselect.BaseScreen hudScreen;
    public com.taltavik.newgameproject.levelselect.BaseScreen optionsScreen;
    public com.taltavik.newgameproject.levelselect.BaseScreen debugScreen;
    public BitmapFont font;
    public BitmapFont smallOffFont;
    public BitmapFont smallOnFont;
    public FadeTransition tipsOverlay;
    public com.taltavik.newgameproject.levelselect.BaseScreen loadingScreen;
    public com.taltavik.newgameproject.levelselect.BaseScreen menuScreen;
    /**
     * Non-null means a menu screen has focus; null means the level is running.
     */
    public com.taltavik.newgameproject.levelselect.BaseScreen currentScreen;
    private TouchControls keyControls;

    public MainScreen() {
        // Set first, so static access through instance already finds this screen while the rest of
        // the constructor runs.
        instance = this;
        Cursor.init();
        
        // An IOException is printed and construction goes on.
        try {
            font = new BitmapFont("GUI/startScreen/font/font", "font");
            smallOffFont = new BitmapFont("GUI/credits/fonts/smallOFF", "smallOFF");
            smallOnFont = new BitmapFont("GUI/credits/fonts/smallON", "smallON");
        } catch (IOException e) { e.printStackTrace(); }
        
        tipsOverlay = new FadeTransition();
        world = null;
        
        // The free version always saves Portuguese, so the saved-locale branch below is always
        // taken there.
        if (GameManager.isFreeVersion) {
            GamePrefs.putString("locale", "PORTUGUESE");
        }
        
        
        // The listener is registered before applyLocale, so this screen is already a listener when
        // the language is set.
        Localization.addListener(this);
        String locale = GamePrefs.getString("locale", null);
        
        // Both branches build the same two screens; only the first screen shown differs: the start
        // screen with a saved locale, the language screen without one.
        if (locale != null) {
            
            loadingScreen = new LanguageScreen(999, this);
            menuScreen = new StartScreen(2, this);
            currentScreen = menuScreen;
            applyLocale(locale);
        } else {
            loadingScreen = new LanguageScreen(999, this);
            menuScreen = new StartScreen(2, this);
            currentScreen = loadingScreen;
        }
    }
    
    /**
     * Any string other than the five listed, including "ENGLISH", falls back to English, and the
     * chosen name is written back to prefs.
     */
    private void applyLocale(String locale) {
        // A switch on a String compares with equals, so matching is case-sensitive: "french" falls
        // through to English.
        switch (locale) {
            case "PORTUGUESE": {
                Localization.setLanguage(Localization.Language.portuguese);
                GamePrefs.putString("locale", "PORTUGUESE");
                break;
            }
            case "FRENCH": {
                Localization.setLanguage(Localization.Language.french);
                GamePrefs.putString("locale", "FRENCH");
                break;
            }
            case "GERMAN": {
                Localization.setLanguage(Localization.Language.german);
                GamePrefs.putString("locale", "GERMAN");
                break;
            }
            case "SPANISH": {
                Localization.setLanguage(Localization.Language.spanish);
                GamePrefs.putString("locale", "SPANISH");
                break;
            }
            case "CHINESE": {
                Localization.setLanguage(Localization.Language.chinese);
                GamePrefs.putString("locale", "CHINESE");
                break;
            }
            default: {
                Localization.setLanguage(Localization.Language.english);
                GamePrefs.putString("locale", "ENGLISH");
                break;
            }
        }
    }
    
    /**
     * The world's hud link is cleared before the world is dropped; instance and world then stay
     * null until a new MainScreen is built and init runs.
     */
    public static void release() {
        instance = null;
        if (world != null) {
            world.hud = null;
        }
        world = null;
    }
    
    @Override
    public void update() {
        // The cursor shows while a gamepad is connected, only while a menu screen is active; in a
        // level it is always hidden.
        if (currentScreen != null) {
            if (GameApp.instance.platform.hasGamepad()) {
                Cursor.visible = true;
            } else {
                Cursor.visible = false;
            }
            // The active menu screen is activated on every frame it is current.
            currentScreen.activate();
        } else {
            Cursor.visible = false;
            // world and touchControls must exist here, so startLevel has to run before
            // currentScreen is set to null; touchControls is reset only after the world and the
            // camera have updated.
            world.update();
            CameraManager.update();
            touchControls.reset();
        }
    }
    
    @Override
    public void onPointerMove(int x, int y) {
        if (currentScreen != null) {
            // In a level, pointer moves are ignored.
            currentScreen.onPointerMove(x, y);
        }
    }
    
    
    @Override
    public void onTouchDown(int x, int y, int pointer) {
        if (currentScreen != null) {
            // Menu touches go only to the menu; in a level they go to activeControls alone, not to
            // both control sets.
            currentScreen.onTouchDown(x, y, pointer);
        } else if (activeControls != null) {
            activeControls.onTouchDown(x, y, pointer);
        }
    }
    
    @Override
    public void render(PolygonSpriteBatch batch) {
        if (currentScreen != null) {
            currentScreen.renderOverlay(batch);
        } else {
            // The vignette filter is drawn first, then the world foreground, then the controls,
            // and the tips overlay last, on top.
            screenFilter.draw(batch);
            world.renderForeground(batch);
            // Controls are drawn only through checkpoint 40; past it none are shown.
            if (world.currentCheckpoint <= 40) {
                if (activeControls != null) {
                    activeControls.render(batch);
                }
                // touchControls is drawn even when keyControls is the active set.
                touchControls.render(batch);
            }
            
            // Any state other than 3 advances and draws the overlay on every frame.
            if (tipsOverlay.getState() != 3) {
                tipsOverlay.update();
                tipsOverlay.draw(batch);
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, float a) {
        // Sprite.flush runs before either branch draws.
        Sprite.flush();
        if (currentScreen != null) {
            currentScreen.render(batch, a);
        } else {
            world.render(batch);
        }
    }

    @Override
    public void renderModel(ModelBatch model) {
    }
    
    
    @Override
    public void onLanguageChanged(Localization.Language currentLang, String localeName) {
        // Only English counts as not multilingual; the flag goes to the two small fonts, while the
        // main font is reloaded without it.
        boolean isMultilingual = currentLang != Localization.Language.english;
        // Each font is reloaded from its own path and name, so it keeps its asset and takes the
        // new language.
        font = Localization.loadFont(currentLang, font, font.path, font.name);
        smallOffFont = Localization.loadFont(currentLang, smallOffFont, smallOffFont.path, smallOffFont.name, isMultilingual);
        smallOnFont = Localization.loadFont(currentLang, smallOnFont, smallOnFont.path, smallOnFont.name, isMultilingual);
    }
    
    public void setScreen(com.taltavik.newgameproject.levelselect.BaseScreen screen) {
        // onHide runs on the old screen before the switch and onShow on the new one after it;
        // passing null hides the menu and hands update and render to the level.
        if (currentScreen != null) {
            currentScreen.onHide();
        }
        
        this.currentScreen = screen;
        
        if (currentScreen != null) {
            currentScreen.onShow();
        }
    }
    
    /**
     * Key events go straight to world.input; before a level's world exists they are dropped.
     */
    @Override
    public boolean onKeyDown(int keycode) {
        return world != null && world.input != null && world.input.handleKeyDown(keycode);
    }
    
    @Override
    public void onPause() {
        
        if (currentScreen != null) {
            currentScreen.onPause();
        } else {
            // Pausing in a level calls exitLevel, which shows hudScreen only while world.inGame is
            // true.
            exitLevel();
        }
    }

    @Override
    public void onKeyUp(int keycode) {
        // Same guard as onKeyDown: key releases before a world exists are dropped.
        if (world != null && world.input != null) {
            world.input.handleKeyUp(keycode);
        }
    }
    
    @Override
    public void onMouseMoved(int x, int y) {
        // Mouse moves go to touchControls whenever a level has been started, even while a menu
        // screen is current.
        if (touchControls != null) {
            touchControls.onMouseMoved(x, y);
        }
    }
    
    @Override
    public void onTouchUp(int x, int y, int pointer) {
        if (currentScreen != null) {
            // Same routing as onTouchDown.
            currentScreen.onTouchUp(x, y, pointer);
        } else if (activeControls != null) {
            activeControls.onTouchUp(x, y, pointer);
        }
    }
    
    /**
     * Logs the "Home" event in a level. A reset flagged by an earlier back press leaves the level
     * now; otherwise a press in the tutorial step at checkpoint 1, or at checkpoint 11 with
     * resetAtLevel11, flags one, so the next press leaves.
     */
    @Override
    public void onBackPressed() {
        if (world != null && world.inGame && world.input != null) {
            world.input.logCheckpointEvent("Home");
        }
        
        if (pendingReset) {
            exitLevel();
        } else if (tutorialStepActive && world.currentCheckpoint == 1) {
            pendingReset = true;
        } else if (resetAtLevel11 && world.currentCheckpoint == 11) {
            pendingReset = true;
        }
    }
    
    public void startLevel(int levelIdx) {
        // init must have run, so that world exists. Both control sets are built on this level's
        // world.input; scheme 1 picks touchControls and any other value picks keyControls.
        world.loadLevel(levelIdx);
        touchControls = new OnScreenControls(this, world.input);
        keyControls = new TouchControls(this, world.input, touchControls);
        activeControls = getControlScheme() == 1 ? touchControls : keyControls;
        // A new vignette sprite is loaded on each level start.
        screenFilter = new SpriteRenderer(new Sprite("GUI/screenFilters/vignette.png", null));
    }
    
    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        if (currentScreen != null) {
            // Same routing as onTouchDown.
            currentScreen.onTouchDragged(x, y, pointer);
        } else if (activeControls != null) {
            activeControls.onTouchDragged(x, y, pointer);
        }
    }
    
    @Override
    public void onResume() {
        // Only hudScreen is resumed, whichever screen is current.
        if (hudScreen != null) {
            hudScreen.onResume();
        }
    }
    
    @Override
    public int getNavigationId() {
        // Returns -1 in a level, in the free version, or for any screen id other than 1 and 2; the
        // level-select screen (id 1) maps to 4 and the start screen (id 2) maps to 0.
        int id = -1;
        if (currentScreen != null && !GameManager.isFreeVersion) {
            switch (currentScreen.screenId) {
                case 1:{
                    id = 4;
                    break;
                }
                case 2:{
                    id = 0;
                    break;
                }
            }
        }
        return id;
    }
    
    public void init() {
        // Guarded by the null check, so repeated calls keep the first world and screens; after
        // release a new set is built.
        if (world == null) {
            world = new ActorUtil(this);
            hudScreen = new LevelSelectScreen(1, this);
            debugScreen = null;
            debugScreen = new HintScreen(this);
        }
    }
    
    public void exitLevel() {
        if (world != null) {
            if (world.input != null) {
                // Input is reset even when world.inGame is false; only the switch to hudScreen
                // depends on it.
                world.input.updateMoveAim(0, 0);
            }
            if (world.inGame) {
                // A non-null currentScreen moves update and render back into menu mode.
                setScreen(hudScreen);
            }
        }
    }
    
    public int getControlScheme() {
        // Besides returning 1 or 2, this sets pauseScreen's swipeState or dpadState and refreshes
        // its buttons. With no saved pref, the full version returns 2 and demo or free returns 1;
        // a saved "2" returns 2 and any other number returns 1. Any exception, such as "abc"
        // failing parseInt, returns 1; in that case the pause screen is left unchanged.
        int scheme = 2;
        String scString = GamePrefs.getString("control_scheme", null);
        try {
            if (scString == null) {                 
                if (!GameManager.isDemo && !GameManager.isFreeVersion) {
                    GameManager.pauseScreen.swipeState = 1;
                }
                else{
                    GameManager.pauseScreen.dpadState = 1;
                }
                GameManager.pauseScreen.refreshButtons();
                if (GameManager.isDemo || GameManager.isFreeVersion) {
                    scheme = 1;
                }
            } else {
                if (Integer.parseInt(scString) == 2) {
                    GameManager.pauseScreen.swipeState = 1;
                    GameManager.pauseScreen.refreshButtons();
                } else {
                    GameManager.pauseScreen.dpadState = 1;
                    GameManager.pauseScreen.refreshButtons();
                    scheme = 1;
                }
            }
        } catch (Exception e) {
            scheme = 1;
        }
        return scheme;
    }
    
    public void switchControls() {
        // A scheme of 2 selects keyControls and any other value selects touchControls;
        // saveControlScheme then stores the result.
        if (getControlScheme() == 2) {
            activeControls = null;
            activeControls = keyControls;
        } else {
            activeControls = null;
            activeControls = touchControls;
        }
        saveControlScheme();
    }
    
    public void saveControlScheme() {
        // activeControls must be set, so a level must have been started; a touch count of 1 stores
        // "1" and any other count stores "2", the string that getControlScheme reads back.
        if (activeControls.getTouchCount() == 1) {
            GamePrefs.putString("control_scheme", String.valueOf(1));
        } else {
            GamePrefs.putString("control_scheme", String.valueOf(2));
        }
    }

    /**
     * Game events raised by the player states.
     */
    public static class GameEvents {
        public static final int shockEnded = 1;

        /**
         * shockEnded shows the death screen, as the end of PlayerDeathState does; a reset of the world
         * then takes the player out of the shock state.
         */
        public static void trigger(int event) {
            // Only shockEnded is handled; any other event value does nothing.
            if (event == shockEnded) {
                instance.setScreen(instance.optionsScreen);
            }
        }
    }
}
