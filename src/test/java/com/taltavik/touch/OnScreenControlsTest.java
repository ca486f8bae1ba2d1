/*
 * Drives the swipe controls and the d-pad with raw touch calls and checks what reaches the player,
 * which RecordingPlayer writes as strings into the shared actions list. setUp starts headless
 * libGDX, installs a GameApp over a TestPlatform, obtains the player, pets, main screen and
 * controls from ScreenTestSupport.allocate, and sets by hand the fields the controls read.
 * tearDown releases the main screen and puts back the GameApp that was there before.
 */
package com.taltavik.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.taltavik.engine.GameApp;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameobject.player.cat.CatPet;
import com.taltavik.laser.Snail;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.newgameproject.levelselect.FakeScreen;
import com.taltavik.player.state.Player;
import com.taltavik.snail.states.RatPet;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

/**
 * The swipe scheme: a drag moves, a swipe jumps, a still held touch interacts; the HUD's menu
 * button opens the level menu. The d-pad scheme: each arrow moves its own way.
 */
public class OnScreenControlsTest {
    /**
     * Static so the allocated RecordingPlayer can reach it; setUp clears it before every test.
     */
    static final List<String> actions = new ArrayList<>();

    /** A player that only notes the input it is given. */
    static class RecordingPlayer extends Player {
        RecordingPlayer() {
            super(null, 0, 0);
        }

        @Override
        public boolean performAction(int action) {
            // Always reports the input as handled.
            actions.add("action " + action);
            return true;
        }

        @Override
        public boolean updateMoveAim(float x, float y) {
            actions.add("aim " + x + "," + y);
            return true;
        }
    }

    private GameApp savedApp;
    private OnScreenControls controls;
    private MainScreen main;
    private Player player;

    @Before
    public void setUp() {
        Headless.start();
        // Kept so tearDown can put back the GameApp that the next line replaces.
        savedApp = GameApp.instance;
        new GameApp(new TestPlatform());
        Sprite.init();
        actions.clear();

        player = ScreenTestSupport.allocate(RecordingPlayer.class);
        player.ratPet = ScreenTestSupport.allocate(RatPet.class);
        player.catPet = ScreenTestSupport.allocate(CatPet.class);
        player.snailPet = ScreenTestSupport.allocate(Snail.class);
        main = ScreenTestSupport.allocate(MainScreen.class);
        MainScreen.instance = main;
        MainScreen.world = new ActorUtil(main);

        // The HUD as the constructor builds it, without its label.
        controls = ScreenTestSupport.allocate(OnScreenControls.class);
        controls.screen = main;
        controls.game = player;
        // Room for pointers 0 to 19; dragPointer starts at -999, a value no pointer index takes.
        controls.playPointers = new boolean[20];
        controls.dragPointer = -999;
        // theMenuButtonOpensTheLevelMenu touches at 1220,70, the point given to this button.
        controls.menuButton = new SpriteButton(1, 1220, 70, 110, 110, new Sprite("GUI/HUD/menu.png", null), new Sprite("GUI/HUD/menu_ON.png", null));
        controls.pauseButton = new SpriteButton(2, 1080, 75, 80, 80, new Sprite("GUI/HUD/plus.png", null), new Sprite("GUI/HUD/plus_ON.png", null));
        controls.infoButton = new SpriteButton(3, 930, 75, 80, 80, new Sprite("GUI/HUD/keyCard.png", null), new Sprite("GUI/HUD/keyCard_ON.png", null));
        // The detector reports to these controls, so detected swipes arrive in their onSwipe.
        SwipeDetector.init(controls);
        CharacterSwitchHud.initialize(player);
        main.activeControls = controls;
    }

    @After
    public void tearDown() {
        MainScreen.release();
        GameApp.instance = savedApp;
    }

    @Test
    public void swipesJumpAndDropLikeTheJumpButtons() {
        // Codes 120, 118, 119 and 121 give actions 1 to 4 in that order.
        controls.onSwipe(120, 0);
        controls.onSwipe(118, 0);
        controls.onSwipe(119, 0);
        controls.onSwipe(121, 0);
        assertEquals(Arrays.asList("action 1", "action 2", "action 3", "action 4"), actions);
    }

    @Test
    public void aDragMovesAlongItsMainAxisAndTheReleaseStops() {
        // From a touch-down at 600,400: 10 pixels right adds no entry, 50 aims 0.5 and 100 aims
        // 1.0, back within 5 pixels aims 0,0, 100 pixels up aims 0,1 as screen y grows downward,
        // and the release aims 0,0.
        controls.onTouchDown(0, 600, 400);
        controls.onTouchDragged(0, 610, 405);
        controls.onTouchDragged(0, 650, 400);
        // Drags stay within 106 pixels of the start, or they would be swipes too.
        controls.onTouchDragged(0, 700, 400);
        controls.onTouchDragged(0, 605, 400);
        controls.onTouchDragged(0, 600, 300);
        controls.onTouchUp(0, 600, 300);
        assertEquals(Arrays.asList("aim 0.5,0.0", "aim 1.0,0.0", "aim 0.0,0.0", "aim 0.0,1.0", "aim 0.0,0.0"), actions);
    }

    @Test
    public void aStillHeldTouchInteractsNearAnInteractable() {
        // With canInteract false, as in the next test, the same hold never interacts.
        player.canInteract = true;
        controls.onTouchDown(0, 600, 400);
        // Eleven reset calls with the touch held still produce nothing; the action 5 comes on the
        // twelfth or thirteenth, and the release stops the player and sends action 6.
        for (int i = 0; i < 11; i++) {
            controls.reset();
        }
        assertEquals(Arrays.asList(), actions);
        controls.reset();
        controls.reset();
        controls.onTouchUp(0, 600, 400);
        assertEquals(Arrays.asList("action 5", "aim 0.0,0.0", "action 6"), actions);
    }

    @Test
    public void aHeldTouchAwayFromInteractablesDoesNothing() {
        controls.onTouchDown(0, 600, 400);
        // Thirty resets without canInteract never interact; the release only stops the player.
        for (int i = 0; i < 30; i++) {
            controls.reset();
        }
        controls.onTouchUp(0, 600, 400);
        assertEquals(Arrays.asList("aim 0.0,0.0"), actions);
    }

    @Test
    public void theMenuButtonOpensTheLevelMenu() {
        // The world is put in game at a checkpoint with the player as its input, so the menu opens
        // from a level in progress.
        FakeScreen hud = new FakeScreen(1, "hud", new ArrayList<String>());
        main.hudScreen = hud;
        MainScreen.world.inGame = true;
        MainScreen.world.currentCheckpoint = 5;
        MainScreen.world.input = player;
        controls.onTouchDown(0, 1220, 70);
        assertSame(hud, main.currentScreen);
        // Leaving the level stops the player; the release belongs to no gesture.
        controls.onTouchUp(0, 1220, 70);
        assertEquals(Arrays.asList("aim 0.0,0.0"), actions);
    }

    @Test
    public void theSwipeSchemeIsSchemeOne() {
        // getTouchCount gives the scheme's number: 1 for these swipe controls.
        assertEquals(1, controls.getTouchCount());
    }

    @Test
    public void eachDpadArrowPressedAtItsCentreAimsItsWay() {
        // The d-pad is built with its real constructor on top of the swipe controls.
        TouchControls dpad = new TouchControls(main, player, controls);
        // the centres of the 90x90 right, left, up and down arrows
        int[][] centres = {{295, 593}, {115, 593}, {205, 485}, {205, 683}};
        List<String> aims = new ArrayList<>();
        for (int[] centre : centres) {
            dpad.onTouchDown(0, centre[0], centre[1]);
            // Only the first action of each press is kept, and the release's actions are cleared
            // before the next arrow.
            aims.add(actions.get(0));
            actions.clear();
            dpad.onTouchUp(0, centre[0], centre[1]);
            actions.clear();
        }
        assertEquals(Arrays.asList("aim 1.0,0.0", "aim -1.0,0.0", "aim 0.0,1.0", "aim 0.0,-1.0"), aims);
    }
}
