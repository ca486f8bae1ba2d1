/*
 * Menu layer drawn over the game world, with text links down the middle and icon buttons at the
 * sides; the constructor fixes which buttons exist from GameManager.isFreeVersion and
 * GameManager.isRestricted. A press is tracked from onTouchDown through onTouchDragged, onActivate
 * highlights the buttons under it, and onTouchUp passes the id of each button under the release
 * point to handleButton. handleButton opens web pages, asks the platform to rate the app, sends
 * feedback, switches to the credits screen or goes back to hudScreen. Outside the free version a
 * background thread also checks the account and writes signInFailed.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.Button;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.riextensions.AppCore;

public class MainMenuScreen extends BaseScreen{
    private Position touchPoint;
    private boolean visible = false;
    /**
     * Read from MainScreen.instance when the object is built, so MainScreen.instance must already
     * exist; the constructor also passes it as owner.
     */
    private BitmapFont fontNormal = MainScreen.instance.smallOffFont;
    private BitmapFont fontSelected = MainScreen.instance.smallOnFont;
    /**
     * Normal and pressed frames, loaded in every layout.
     */
    private Sprite[] gpgsOnButtons, gpgsOffButtons;
    private Sprite backButtonImage;
    Button[] buttons;
    private TextLabel signInLabel, signOutLabel;
    private Button backButton;
    /**
     * Set from the shouldConnectGPGS preference in the full layout only; the other two layouts
     * leave it false and gpgsButton null.
     */
    private boolean gpgsConnected;
    private Button gpgsButton;

    public MainMenuScreen(final int id) {
        super(id,MainScreen.instance);
        if(!GameManager.isFreeVersion){
            // start() returns at once, so construction goes on while the lookup runs; signInFailed
            // is written from this thread whenever it finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppCore.accountId = AppCore.fetchAccountId();
                    // signInFailed becomes false only when the fetched id is non-null, non-empty
                    // and isValidAccount returns false for it; a null or empty id, or one
                    // isValidAccount accepts, sets it true.
                    if (AppCore.accountId != null && !AppCore.accountId.isEmpty() && !AppCore.isValidAccount(AppCore.accountId)) {
                        signInFailed = false;
                    } else {
                        signInFailed = true;
                    }
                }
            }).start();
        }
        gpgsOnButtons = new Sprite[] {
                new Sprite("GUI/levelSelectScreen/gpgsOn.png", Sprite.defaultLoader),
                new Sprite("GUI/levelSelectScreen/gpgsOn_ON.png", Sprite.defaultLoader) };

        gpgsOffButtons = new Sprite[] {
                new Sprite("GUI/levelSelectScreen/gpgsOff.png", Sprite.defaultLoader),
                new Sprite("GUI/levelSelectScreen/gpgsOff_ON.png", Sprite.defaultLoader) };

        backButtonImage = new Sprite("GUI/bl_button.png");

        // Free layout: five text rows at x 640 stepping 80 from y 120 to 440, close at the top of
        // the icon column, and four icons below it at y 220, 360, 500 and 640, 140 apart to match
        // their 140x140 size.
        if (GameManager.isFreeVersion) {
            buttons = new Button[] { Button.create(1, 640, 120, new TextLabel(fontNormal, 800, 70, "CREDITS", 1f).setHorizontalAlign(1)),
                    Button.create(3, 640, 200, new TextLabel(fontNormal, 800, 70, "FEEDBACK", 1f).setHorizontalAlign(1)),
                    Button.create(4, 640, 280, new TextLabel(fontNormal, 800, 70, "ABOUT US", 1f).setHorizontalAlign(1)),
                    Button.create(6, 640, 360, new TextLabel(fontNormal, 800, 70, "PRIVACY POLICY", 1f).setHorizontalAlign(1)),
                    Button.create(7, 640, 440, new TextLabel(fontNormal, 500, 70, "CONTACT US", 1f).setHorizontalAlign(1)),
                    Button.create(12, 80, 80, new Sprite[] { new Sprite("GUI/levelSelectScreen/close.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/close_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(8, 80, 220, new Sprite[] { new Sprite("GUI/levelSelectScreen/gPlus.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/gPlus_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(9, 80, 360, new Sprite[] { new Sprite("GUI/levelSelectScreen/fb.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/fb_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(10, 80, 500, new Sprite[] { new Sprite("GUI/levelSelectScreen/twitter.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/twitter_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(11, 80, 640, new Sprite[] { new Sprite("GUI/levelSelectScreen/instagram.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/instagram_ON.png", Sprite.defaultLoader) }, 140, 140),
            };
        } else if(GameManager.isRestricted){
            // Restricted layout keeps only credits, about, privacy, contact and close, so the text
            // rows close up to y 120, 200, 280 and 360.
            buttons = new Button[] { Button.create(1, 640, 120, new TextLabel(fontNormal, 800, 70, "CREDITS", 1f).setHorizontalAlign(1)),
                    Button.create(4, 640, 200, new TextLabel(fontNormal, 800, 70, "ABOUT US", 1f).setHorizontalAlign(1)),
                    Button.create(6, 640, 280, new TextLabel(fontNormal, 800, 70, "PRIVACY POLICY", 1f).setHorizontalAlign(1)),
                    Button.create(7, 640, 360, new TextLabel(fontNormal, 500, 70, "CONTACT US", 1f).setHorizontalAlign(1)),
                    Button.create(12, 80, 80, new Sprite[] { new Sprite("GUI/levelSelectScreen/close.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/close_ON.png", Sprite.defaultLoader) }, 140, 140)
            };
        } else {
            // Both labels are built up front so gpgsButton can take whichever one matches the
            // saved connection state.
            signInLabel = new TextLabel(fontNormal, 140, 140, "SIGN IN", 1f).setHorizontalAlign(1);
            signOutLabel = new TextLabel(fontNormal, 140, 140, "SIGN OUT", 1f).setHorizontalAlign(1);
            // Full layout adds rate (id 2) and more games (id 5), pushing the text rows down to y
            // 600, plus an achievements icon (id 15, 160x160) at x 1200 on the right edge.
            buttons = new Button[] { Button.create(1, 640, 120, new TextLabel(fontNormal, 800, 70, "CREDITS", 1f).setHorizontalAlign(1)),
                    Button.create(2, 640, 200, new TextLabel(fontNormal, 800, 70, "RATE GAME ON PLAY STORE", 1f).setHorizontalAlign(1)),
                    Button.create(3, 640, 280, new TextLabel(fontNormal, 800, 70, "FEEDBACK", 1f).setHorizontalAlign(1)),
                    Button.create(4, 640, 360, new TextLabel(fontNormal, 800, 70, "ABOUT US", 1f).setHorizontalAlign(1)),
                    Button.create(5, 640, 440, new TextLabel(fontNormal, 800, 70, "MORE GAMES", 1f).setHorizontalAlign(1)),
                    Button.create(6, 640, 520, new TextLabel(fontNormal, 800, 70, "PRIVACY POLICY", 1f).setHorizontalAlign(1)),
                    Button.create(7, 640, 600, new TextLabel(fontNormal, 500, 70, "CONTACT US", 1f).setHorizontalAlign(1)),
                    Button.create(12, 80, 80, new Sprite[] { new Sprite("GUI/levelSelectScreen/close.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/close_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(8, 80, 220, new Sprite[] { new Sprite("GUI/levelSelectScreen/gPlus.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/gPlus_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(9, 80, 360, new Sprite[] { new Sprite("GUI/levelSelectScreen/fb.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/fb_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(10, 80, 500, new Sprite[] { new Sprite("GUI/levelSelectScreen/twitter.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/twitter_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(11, 80, 640, new Sprite[] { new Sprite("GUI/levelSelectScreen/instagram.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/instagram_ON.png", Sprite.defaultLoader) }, 140, 140),
                    Button.create(15, 1200, 360, new Sprite[] { new Sprite("GUI/levelSelectScreen/achievements.png", Sprite.defaultLoader), new Sprite("GUI/levelSelectScreen/achievements_ON.png", Sprite.defaultLoader) }, 160.0F, 160.0F),
            };

            // Shares id 12 with the close icon, so handleButton treats both alike and calls
            // goBack.
            backButton = Button.create(12, 1200.0F, 500.0F, backButtonImage, 140, 140);

            // Connected only when the stored string parses as true (Boolean.parseBoolean ignores
            // case), so a missing key or any other text such as "yes" gives the sign-in label.
            if(GamePrefs.getString("shouldConnectGPGS", null) != null && Boolean.parseBoolean(GamePrefs.getString("shouldConnectGPGS", null))){
                gpgsConnected = true;
                gpgsButton = Button.create(14, 1200, 220.0F, signOutLabel);
            } else {
                gpgsConnected = false;
                gpgsButton = Button.create(14, 1200, 220.0F, signInLabel);
            }
        }
    }

    /**
     * Defaults to false, and stays false in the free version, where no thread runs, or until the
     * thread started in the constructor finishes.
     */
    private boolean signInFailed;

    private void handleButton(int buttonId) {
        // An id with no case here does nothing; ids 8 to 11 are the side icons and 12 is close.
        switch (buttonId) {
            case 5:
                AnimRegistry.openUrl("http://studio.example/moreapps.php");
                break;
            case 4:
                AnimRegistry.openUrl("http://studio.example/4-about.html");
                break;
            case 7:
                AnimRegistry.openUrl("http://studio.example/5-contact.html");
                break;
            case 6:
                AnimRegistry.openUrl("http://studio.example/6-privacy.html");
                break;
            // Skipped without error while the app or its platform layer is not yet set.
            case 2:
                // rate the game
                if (GameApp.instance != null && GameApp.instance.platform != null)
                    GameApp.instance.platform.rateApp();
                break;
            case 3:
                AnimRegistry.sendFeedback();
                break;
            // Goes through GameManager with screen index 3, not through MainScreen as goBack does.
            case 1:
                // credits
                GameManager.setScreen(3);
                break;
            case 12:
                goBack();
                break;
            case 8:
                AnimRegistry.openUrl("https://plus.google.com/+ExampleStudio");
                break;
            case 9:
                AnimRegistry.openUrl("https://facebook.com/ExampleStudio");
                break;
            case 11:
                AnimRegistry.openUrl("https://www.instagram.com/examplestudio/");
                break;
            case 10:
                AnimRegistry.openUrl("https://twitter.com/ExampleStudio");
                break;
        }
    }

    /**
     * Also reachable from outside the class; it always lands on hudScreen of the current
     * MainScreen.instance, whatever screen opened the menu.
     */
    public void goBack() {
        MainScreen.instance.setScreen(MainScreen.instance.hudScreen);
    }

    @Override
    public void onAnimationEvent(int msg) {

    }

    @Override
    public void onMessage(int msg, float value, String message) {
    }

    @Override
    protected void onActivate() {
        Button b;
        for (int i = 0; i < buttons.length; i++) {
            b = buttons[i];
            // Recomputed on each activation from the tracked point, which onTouchDragged keeps
            // current, so the highlight follows the finger and clears once onTouchUp nulls
            // touchPoint.
            boolean touched = touchPoint != null && b.contains((int) touchPoint.x, (int) touchPoint.y);
            switch (b.type) {
                // Type 2 buttons show their pressed state through setHighlighted, type 4 buttons
                // swap label fonts below, and other types are left as they are.
                case 2:
                    b.setHighlighted(touched);
                    break;
                case 4:
                    // text buttons swap font while touched
                    b.label.font = touched ? MainScreen.instance.smallOffFont : MainScreen.instance.smallOnFont;
                    break;
            }
        }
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
        // The world is drawn in the main pass and the menu in onRenderOverlay, so the dim layer
        // always lands on top of it; nothing is drawn here while MainScreen.world is null.
        if (MainScreen.world != null) MainScreen.world.render(batch);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // The release is handled for the tracked pointer, and also for any pointer when the
        // platform reports hasGamepad(). Every button under the release point fires, and the
        // tracked touch is then dropped.
        if ((touchPoint != null && touchPoint.pointerId == pointer) || GameApp.instance.platform.hasGamepad()) {
            Button b;
            for (int i = 0; i < buttons.length; i++) {
                b = buttons[i];
                // Gamepad-reported points go through the same hit test; there is no break, so
                // every button under the point fires.
                if (b.contains(x, y)) {
                    handleButton(b.getId());
                }
            }
            touchPoint = null;
        }
    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch batch) {
        // Black at alpha 200 over the full 1280x720 area dims the world before the buttons are
        // drawn.
        Sprite.fillRect(batch, 0, 0, 1280, 720, 0, 0, 0, 200);
        for (Button b : buttons)
            b.draw(batch);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // Only the tracked pointer moves the point; drags from other fingers are ignored.
        if (touchPoint != null && touchPoint.pointerId == pointer)
            touchPoint.set(x, y);
    }

    @Override
    public void onPause() {
    }


    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
