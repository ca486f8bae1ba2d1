/*
 * Builds and runs a level picker drawn over the game world: a scrolling strip of 40 level
 * thumbnails, a large preview of the chosen level, side buttons for sound, help, controller, exit,
 * info and login, and text buttons for purchase and language. Touches count only while the tips
 * overlay is in state 3, which onShow sets. A press is recorded on touch-down and acted on at
 * touch-up only if that record is removed there and the point lies on a button. openLevel raises
 * the overlay's message; once the overlay reports state 1, onActivate builds a new world, starts
 * the chosen level and saves its checkpoint.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.Actor;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.PurchaseCallback;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.levelselect.LevelScroller;
import com.taltavik.gameplay.Cursor;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.gameplay.Button;
import com.taltavik.analytics.MobileAnalytics;
import com.taltavik.localization.Localization;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventBundle;

public class LevelSelectScreen extends BaseScreen implements Actor, PurchaseCallback {
    /**
     * Static so other code can read it. Set in the constructor when the platform reports more than
     * 1024 MB of total memory. It picks full-size thumbnails over the "thumb" ones; without it the
     * border is scaled by .7, the preview by 2, and the lock icon is placed at halved coordinates.
     */
    public static boolean useHdAssets;
    /**
     * Zero-based index chosen through openLevel. onShow resets it to -1, and onActivate starts
     * level selectedLevel + 1.
     */
    public int selectedLevel;
    /**
     * Index of the thumbnail shown in levelButton. onActivate copies it from
     * levelList.selectedIndex whenever the two differ.
     */
    public int currentLevelIndex;
    /**
     * 0 means sound on and 1 means off. It doubles as the sound button's frame index, plus 2 for
     * the highlighted frames.
     */
    int soundMuted;
    MainScreen mainScreen;
    /**
     * Forty sprites, where slot i holds the image file numbered i + 1.
     */
    Sprite[] levelThumbs;
    LevelScroller levelList;
    Sprite lockIcon;
    Rectangle selectionRect;
    SpriteButton border;
    SpriteButton levelButton;
    SpriteButton resumeButton;
    SpriteButton restartButton;
    SpriteButton menuButton;
    SpriteButton languageButton;
    SpriteButton[] buttons;
    TextLabel languageLabel;
    private Button adsButton;
    Button restoreButton;
    private Button keycardButton;
    private ResourceLoader atlas;
    private Position touchPoint;
    /**
     * Passed to levelList.render. onShow sets it to 999 unless the "SYS_LINUX_32" preference
     * exists, in which case it is 19, raised to unlockedCheckpoints - 1 when more are unlocked;
     * for example 25 unlocked gives 24.
     */
    private int unlockLimit;
    /**
     * Read from the "unlocked_checkpoints" preference, default 1. A preview index at or above it
     * draws the lock icon, and openLevel ignores it.
     */
    private int unlockedCheckpoints;
    // active touches by pointer id
    private Dictionary<Integer, Position> touchMap;
    private Button backButton;

    /**
     * Shown when the info button (index 8) is released.
     */
    MainMenuScreen mainMenuState = new MainMenuScreen(2);

    /**
     * The preview button is built before the text buttons because their positions come from its
     * centre. languageButton likewise exists before backButton is placed beside it.
     */
    public LevelSelectScreen(int index, MainScreen game) {
        super(index, game);
        this.mainScreen = game;
        // Every sprite here uses this atlas except the restore sprite.
        atlas = new ResourceLoader("LEVEL_SELECT", 2048, 2048, 2, true);
        int totalLevels = 40;
        Sprite[] thumbs = new Sprite[totalLevels];
        levelThumbs = new Sprite[totalLevels];
        useHdAssets = GameApp.instance.platform.getTotalMemoryMb() > 1024;
        // File names start at 1, so the loop counts from 1 and stores at i - 1.
        for (int i = 1; i <= thumbs.length; i++) {
            if (useHdAssets) {
                levelThumbs[i - 1] = new Sprite("GUI/levelSelectScreen/levels/" + i + ".png", atlas);
            } else {
                levelThumbs[i - 1] = new Sprite("GUI/levelSelectScreen/levels/thumb/" + i + ".png", atlas);
            }
            thumbs[i - 1] = levelThumbs[i - 1];
        }

        // The scroller receives the same sprite objects that levelThumbs holds.
        levelList = new LevelScroller(this, 1040, 360, 100, 720, thumbs);
        lockIcon = new Sprite("GUI/levelSelectScreen/levels/lock.png", atlas);
        selectionRect = new Rectangle(550, 360, 200, 100);

        border = new SpriteButton(0, (int) selectionRect.getX(), (int) selectionRect.getY(), new Sprite("GUI/levelSelectScreen/levels/border.png", atlas));
        if (!LevelSelectScreen.useHdAssets)
            border.setScale(.7f);
        currentLevelIndex = 0;
        levelButton = new SpriteButton(1, (int) selectionRect.getX(), (int) selectionRect.getY(), levelThumbs[currentLevelIndex]);
        // Resume and restart sit 70 px right and left of the preview. They stay hidden until
        // onActivate finds the previewed level equal to the world's checkpoint.
        resumeButton = new SpriteButton(2, (int) selectionRect.getX() + 70, (int) selectionRect.getY(), 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/resume.png", atlas), new Sprite("GUI/levelSelectScreen/resume_ON.png", atlas)});
        restartButton = new SpriteButton(3, (int) selectionRect.getX() - 70, (int) selectionRect.getY(), 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/restart.png", atlas), new Sprite("GUI/levelSelectScreen/restart_ON.png", atlas)});
        restartButton.visible = false;
        resumeButton.visible = false;

        // Switches dispatch on each button's first constructor argument, not on its array
        // position. menuButton shares index 2 with resume, so releasing it also calls
        // startSelectedLevel. The sound button's four frames are on, off, on highlighted and off
        // highlighted, matching soundMuted and soundMuted + 2.
        buttons = new SpriteButton[]{
                levelButton,
                restartButton,
                resumeButton,
                menuButton = new SpriteButton(2, 80, 80, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/resume.png", atlas), new Sprite("GUI/levelSelectScreen/resume_ON.png", atlas)}),
                languageButton = new SpriteButton(11, 400, 80, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/language.png", atlas), new Sprite("GUI/levelSelectScreen/language_ON.png", atlas)}),
                new SpriteButton(4, 80, 220, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/soundOn.png", atlas), new Sprite("GUI/levelSelectScreen/soundOff.png", atlas), new Sprite("GUI/levelSelectScreen/soundOn_ON.png", atlas), new Sprite("GUI/levelSelectScreen/soundOff_ON.png", atlas)}),
                new SpriteButton(5, 80, 360, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/help.png", atlas), new Sprite("GUI/levelSelectScreen/help_ON.png", atlas)}),
                new SpriteButton(6, 80, 500, 140, 140, new Sprite[]{new Sprite("GUI/ControllerPanel/controllerIconOff.png", atlas), new Sprite("GUI/ControllerPanel/controllerIcon.png", atlas)}),
                new SpriteButton(7, 80, 640, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/exit.png", atlas), new Sprite("GUI/levelSelectScreen/exit_ON.png", atlas)}),
                new SpriteButton(8, 1200, 650, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/info.png", atlas), new Sprite("GUI/levelSelectScreen/info_ON.png", atlas)}),
                new SpriteButton(13, 400, 80, 140, 140, new Sprite[]{new Sprite("GUI/levelSelectScreen/logOut.png", atlas), new Sprite("GUI/levelSelectScreen/logIn.png", atlas)}),

        };

        soundMuted = 0;
        touchMap = new Dictionary<>();

        TextLabel adsText;
        TextLabel keycardText;

        // The free build and the full build get different wording on the same two text buttons.
        if (GameManager.isFreeVersion) {
            adsText = new TextLabel(mainScreen.smallOffFont, 300, 100, "UNLIMITED KEYCARDS", 1f).setHorizontalAlign(1).setVerticalAlign(1);
            keycardText = new TextLabel(mainScreen.font, 700, 100, "pay 29 RMB to buy unlimited keycards", 1f).setHorizontalAlign(1).setVerticalAlign(1);

        } else {
            adsText = new TextLabel(mainScreen.smallOffFont, 300, 100, "REMOVE ADS", 1f).setHorizontalAlign(1).setVerticalAlign(1);
            keycardText = new TextLabel(mainScreen.font, 700, 100, "removes all ads and get unlimited keycards", 1f).setHorizontalAlign(1).setVerticalAlign(1);
        }
        // The label is created centred and then right-aligned. onShow re-places it for each
        // language.
        languageLabel = new TextLabel(LanguageScreen.fontSelected, 300, 100, "" + Localization.getLanguageName(), 1f).setHorizontalAlign(1).setVerticalAlign(1);
        languageLabel.setHorizontalAlign(2);
        backButton = Button.create(10, languageButton.getCenterX() + 120, languageButton.getCenterY() + 20, languageLabel);


        // adsButton and keycardButton share index 9, but only adsButton is tested in onTouchUp;
        // they sit 250 and 325 px off the preview centre.
        adsButton = Button.create(9, levelButton.getCenterX(), levelButton.getCenterY() + 250, adsText);
        restoreButton = Button.create(12, levelButton.getCenterX() - 10, levelButton.getCenterY() - 250, new Sprite("GUI/levelSelectScreen/restoreOn.png"));
        keycardButton = Button.create(9, levelButton.getCenterX(), levelButton.getCenterY() + 325, keycardText);


        // In demo and free builds the back button is also neither drawn nor handled, so the whole
        // language control is gone.
        if (GameManager.isDemo || GameManager.isFreeVersion) {
            languageButton.visible = false;
        }
    }

    /**
     * Two paths. When a purchase is required and firstLaunch is false, the platform purchase
     * "buyGame" starts. Otherwise a level opens only without a purchase and below
     * unlockedCheckpoints; with 3 unlocked, index 2 opens and index 3 does nothing. A purchase
     * request made while firstLaunch is true does nothing.
     */
    private void openLevel(final int levelIndex, boolean requiresPurchase) {
        if (requiresPurchase && !GameManager.firstLaunch) {
            GameApp.instance.platform.purchase("buyGame");
        } else {
            if (levelIndex < unlockedCheckpoints && !requiresPurchase) {
                // Runs at once on the calling thread. Resetting state 3 to 0 makes onActivate
                // start updating the overlay, and showMessage also hides the back button.
                new Runnable() {
                    @Override
                    public void run() {
                        selectedLevel = levelIndex;
                        if (mainScreen.tipsOverlay.getState() == 3) {
                            mainScreen.tipsOverlay.setState(0);
                        }
                        mainScreen.tipsOverlay.showMessage = true;
                    }
                }.run();
            }
        }
    }

    @Override
    public void onAnimationEvent(int id) {

    }

    @Override
    public void onMessage(int message, float point, String event) {

    }

    @Override
    public void onPointerMove(int scrollX, int scrollY) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (mainScreen.tipsOverlay.getState() == 3) {
            // A touch the list takes is not recorded, so its release cannot press a button. The
            // login button shows its pressed frame either way.
            if (!levelList.onTouchDown(pointer, x, y)) {
                touchMap.put(pointer, new Position(x, y, pointer));
                touchPoint = new Position(x, y, pointer);
            }

            for (SpriteButton button : buttons) {
                if (button.containsPoint(x, y)) {
                    switch (button.index) {
                        case 13:
                            button.setFrame(1);
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onRender(PolygonSpriteBatch spriteBatch) {
        // The world is drawn beneath the overlay layer.
        if (this.mainScreen.world != null) {
            this.mainScreen.world.render(spriteBatch);
        }
    }

    @Override
    public void onShow() {
        // Sound stays off while the picker is up. startSelectedLevel and the level start in
        // onActivate restore it from soundMuted.
        GameManager.setSoundEnabled(false);
        languageLabel.setText("" + Localization.getLanguageName());

        // Russian is offset by half the label width, other languages by 60. The chain below then
        // overrides the offset for Portuguese, German and French; "FRANÇAIS" ends at +80.
        if (languageLabel.text.contains("РУССКИЙ")) {
            languageLabel.setPosition(languageButton.getCenterX() + languageLabel.width / 2, languageButton.getCenterY() + 20);
        } else {
            languageLabel.setPosition(languageButton.getCenterX() + 60, languageButton.getCenterY() + 20);
        }

        if (languageLabel.text.contains("PORTUGUÊS")) {
            languageLabel.setPosition(languageButton.getCenterX() + 120, languageButton.getCenterY() + 20);
        } else if (languageLabel.text.contains("DEUTSCHE")) {
            languageLabel.setPosition(languageButton.getCenterX() + 70, languageButton.getCenterY() + 20);
        } else if (languageLabel.text.contains("FRANÇAIS")) {
            languageLabel.setPosition(languageButton.getCenterX() + 80, languageButton.getCenterY() + 20);
        }


        this.selectedLevel = -1;
        // world.currentCheckpoint is 1-based, while the list index is 0-based. For example, 12
        // selects index 11, and 0 gives -1, which is clamped to 0.
        if (this.mainScreen.world.currentCheckpoint <= 40) {
            this.levelList.selectedIndex = this.mainScreen.world.currentCheckpoint - 1;
            this.levelList.selectedIndex = this.levelList.selectedIndex < 0 ? 0 : this.levelList.selectedIndex;
            this.menuButton.visible = true;
        } else {
            this.levelList.selectedIndex = 0;
            this.menuButton.visible = false;
        }
        // Scrolls the list so the selected item is in view; the item's y offset is negated for the
        // scroll position.
        Vector2 position = this.levelList.items[this.levelList.selectedIndex].offset;
        this.levelList.scrollPosition.set(position.x, -position.y);
        this.soundMuted = GamePrefs.getString("sound", "on").equals("on") ? 0 : 1;
        this.unlockLimit = GamePrefs.getString("SYS_LINUX_32", null) == null ? 999 : 19;
        this.unlockedCheckpoints = Integer.parseInt(GamePrefs.getString("unlocked_checkpoints", "1"));
        if (this.unlockedCheckpoints > this.unlockLimit) {
            this.unlockLimit = this.unlockedCheckpoints - 1;
        }
        // Entering state 3 is what lets the touch handlers act.
        MainScreen.instance.tipsOverlay.setState(3);

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        String soundSetting = null;

        if (mainScreen.tipsOverlay.getState() != 3) {
            return;
        }

        // Buttons react only to releases the list did not consume.
        if (!levelList.onTouchUp(pointer, x, y)) {
            // Clears the highlight touch only for the same pointer, so lifting another finger
            // keeps the highlight.
            if (this.touchPoint != null && this.touchPoint.pointerId == pointer) {
                this.touchPoint = null;
            }
            // remove returns non-null only if this pointer's press was recorded in onTouchDown.
            // Releases that began on the list or before the screen was shown are ignored.
            if (this.touchMap.remove(pointer) != null) {
                for (SpriteButton button : buttons) {
                    if (button.containsPoint(x, y)) {
                        switch (button.index) {
                            // Preview and restart both reopen the current preview index. "Restart"
                            // is logged whether or not openLevel acted.
                            case 1:
                            case 3:
                                openLevel(currentLevelIndex, false);
                                logEvent("Restart");
                                return;
                            case 2:
                                startSelectedLevel();
                                return;
                            case 4:
                                soundMuted = soundMuted == 0 ? 1 : 0;
                                button.setFrame(soundMuted);
                                if (soundMuted == 0)
                                    soundSetting = "on";
                                else soundSetting = "off";

                                GamePrefs.putString("sound", soundSetting);
                                return;
                            case 5:
                                GameManager.setScreen(2);
                                return;

                            case 6:
                                GameManager.setScreen(4);
                                return;

                            case 7:
                                // The event is logged before the platform exit call.
                                logEvent("Exit");
                                GameApp.instance.platform.exitGame();

                                return;
                            case 8:
                                mainScreen.setScreen(mainMenuState);
                                return;
                            case 13:
                                button.setFrame(0);
                                GameApp.instance.platform.login();
                                // break, not return, so the loop goes on and the ads and back
                                // checks below still run.
                                break;
                            default:
                                break;
                        }
                    }
                }

                if (adsButton.enabled && adsButton.contains(x, y)) {
                    // Goes through openLevel's purchase path.
                    openLevel(currentLevelIndex, true);
                }

                if (backButton.contains(x, y) && !GameManager.isDemo && !GameManager.isFreeVersion) {

                    mainScreen.setScreen(mainScreen.loadingScreen);
                }
            }
        }
    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch spriteBatch) {
        // Dims the whole 1280x720 layout with black at alpha 200.
        Sprite.fillRect(spriteBatch, 0, 0, 1280, 720, 0, 0, 0, 200);
        // The list is drawn with the world's zero-based checkpoint and the unlock limit.
        this.levelList.render(spriteBatch, this.mainScreen.world.currentCheckpoint - 1, this.unlockLimit);
        for (SpriteButton button : this.buttons) {
            button.render(spriteBatch);

        }

        // onActivate hides the preview while resume is shown. It is made visible only for this
        // draw and hidden again, so that state is kept.
        if (this.resumeButton.visible) {
            this.levelButton.visible = true;
            this.levelButton.render(spriteBatch);
            this.restartButton.render(spriteBatch);
            this.resumeButton.render(spriteBatch);
            this.levelButton.visible = false;
        }

        this.border.render(spriteBatch);

        // Same firstLaunch gate as openLevel's purchase path.
        if (!GameManager.firstLaunch) {
            adsButton.draw(spriteBatch);
            keycardButton.draw(spriteBatch);
        }

        if (this.currentLevelIndex >= this.unlockedCheckpoints) {
            if (useHdAssets) {
                Sprite.draw(spriteBatch, lockIcon, levelButton.getX() - 5, levelButton.getY() - 20);

            } else {
                // Low-resolution assets are drawn at halved coordinates, with their own offsets.
                Sprite.draw(spriteBatch, lockIcon, levelButton.getX() / 2f + 10, levelButton.getY() / 2f + 20);

            }
        }
        // The overlay is drawn only in states 0 and 1.
        switch (mainScreen.tipsOverlay.getState()) {
            case 0:
            case 1:
                mainScreen.tipsOverlay.draw(spriteBatch);
                break;
        }

        if (!mainScreen.tipsOverlay.showMessage && !GameManager.isDemo && !GameManager.isFreeVersion) {
            backButton.draw(spriteBatch);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // A drag by the tracked pointer moves touchPoint so the highlight follows it; any other
        // pointer drags the list.
        if (this.touchPoint == null || pointer != this.touchPoint.pointerId) {
            this.levelList.onTouchDrag(pointer, x, y);
        } else {
            this.touchPoint.set(x, y);
        }
    }

    /**
     * menuButton is visible only when the world checkpoint was 40 or less at onShow. Passing null
     * to setScreen leaves the picker with sound restored.
     */
    public void startSelectedLevel() {
        if (this.menuButton.visible) {
            GameManager.setSoundEnabled(this.soundMuted == 0);
            this.mainScreen.setScreen((BaseScreen) null);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Only when the "SYS_LINUX_32" preference is absent: it lifts the unlock limit, flushes the
     * analytics log and sets firstLaunch. That hides the purchase buttons and turns off
     * openLevel's purchase path.
     */
    @Override
    public void onComplete() {
        if (GamePrefs.getString("SYS_LINUX_32", null) == null) {
            this.unlockLimit = 999;
            MobileAnalytics.flushLog();
            GameManager.firstLaunch = true;
        }

    }

    // highlights the buttons under the tracked touch
    private void updateButtons() {
        // With no tracked touch, -1,-1 is tested, a point left of and above every button position
        // set here.
        float x = -1;
        float y = -1;
        if (touchPoint != null) {
            x = touchPoint.x;
            y = touchPoint.y;
        }
        for (SpriteButton button : buttons) {
            switch (button.index) {
                case 0:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
                // The preview button never changes frame here.
                case 1:
                    break;
                case 2:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
                case 3:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
                case 4:
                    if (button.containsPoint(x, y)) {
                        button.setFrame(soundMuted + 2);
                    } else {
                        button.setFrame(soundMuted);
                    }
                    break;
                case 5:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
                case 6:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);

                    break;
                case 7:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
                case 8:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
                case 9:
                case 10:
                default:
                    button.setFrame(button.containsPoint(x, y) ? 1 : 0);
                    break;
            }
        }
        // The ads label swaps fonts as its highlight, since it has no sprite frames.
        adsButton.label.font = adsButton.contains((int) x, (int) y) ? MainScreen.instance.smallOnFont : MainScreen.instance.smallOffFont;
    }

    @Override
    protected void onActivate() {
        // Highlights are refreshed on every call, before the overlay state is handled.
        updateButtons();
        if (Cursor.visible) {
            Cursor.update();
        }
        switch (mainScreen.tipsOverlay.getState()) {
            case 0:
                mainScreen.tipsOverlay.update();
                break;
            case 1:
                // The order matters here. The world is replaced before startLevel, and init runs
                // before world.currentCheckpoint is saved as "checkpoint_to_play". Saving earlier
                // would store the old world's checkpoint.
                MainScreen.world = new ActorUtil(this.mainScreen);
                this.mainScreen.startLevel(this.selectedLevel + 1);
                // Moving to state 2 makes this branch run once per selection.
                mainScreen.tipsOverlay.setState(2);
                this.mainScreen.setScreen((BaseScreen) null);
                MainScreen.world.init();
                // As on the first start, the reset gathers the pets onto Joe, out of his way.
                MainScreen.world.reset();
                GameManager.setSoundEnabled(this.soundMuted == 0);
                GamePrefs.putString("checkpoint_to_play", "" + MainScreen.world.currentCheckpoint);
                break;
            default:
                if (!useHdAssets) {
                    // Reapplied on each call because the preview sprite is swapped below.
                    levelButton.setScale(2f);
                }
                if (this.levelList.selectedIndex != this.currentLevelIndex) {
                    this.currentLevelIndex = this.levelList.selectedIndex;
                    this.levelButton.setSprite(this.levelThumbs[this.currentLevelIndex]);
                }
                // When the preview shows the level already in the world, resume and restart
                // replace the preview.
                if (this.currentLevelIndex == MainScreen.world.currentCheckpoint - 1) {
                    this.restartButton.visible = true;
                    this.resumeButton.visible = true;
                    this.levelButton.visible = false;
                } else {
                    this.restartButton.visible = false;
                    this.resumeButton.visible = false;
                    this.levelButton.visible = true;
                }
                this.levelList.update();
                break;
        }
    }

    /**
     * Records the player position, converted through ActorUtil, and the checkpoint. Any exception,
     * such as a missing world or player, is caught and logged, so the button handling that called
     * it still goes on.
     */
    private void logEvent(String eventName) {
        try {
            EventBundle bundle = new EventBundle();
            int checkpoint = MainScreen.world.currentCheckpoint;
            Position playerPos = new Position();
            playerPos.x = ActorUtil.convertX(MainScreen.world.player.position.x, MainScreen.world.player.gameContext);
            playerPos.y = ActorUtil.convertY(MainScreen.world.player.position.y, MainScreen.world.player.gameContext);
            bundle.put("PlayerPos", playerPos.toString());
            bundle.put("checkPoint", checkpoint);
            Analytics.logEvent(eventName, bundle, false);
        } catch (Exception e) {
            Logger.log("Logging event failed !");
        }
    }
}
