package com.taltavik.touch;

import static org.junit.Assert.assertEquals;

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
import com.taltavik.levelselect.Button2;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.player.state.Player;
import com.taltavik.snail.states.RatPet;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

/**
 * The d-pad scheme: each arrow moves its own way.
 */
public class TouchControlsTest {
    private GameApp savedApp;
    private TouchControls dpad;

    @Before
    public void setUp() {
        Headless.start();
        savedApp = GameApp.instance;
        new GameApp(new TestPlatform());
        Sprite.init();
        OnScreenControlsTest.actions.clear();

        Player player = ScreenTestSupport.allocate(OnScreenControlsTest.RecordingPlayer.class);
        player.ratPet = ScreenTestSupport.allocate(RatPet.class);
        player.catPet = ScreenTestSupport.allocate(CatPet.class);
        player.snailPet = ScreenTestSupport.allocate(Snail.class);
        CharacterSwitchHud.initialize(player);
        MainScreen main = ScreenTestSupport.allocate(MainScreen.class);
        MainScreen.instance = main;
        MainScreen.world = new ActorUtil(main);
        OnScreenControls hud = ScreenTestSupport.allocate(OnScreenControls.class);
        hud.screen = main;
        hud.game = player;
        hud.playPointers = new boolean[20];
        hud.dragPointer = -999;
        hud.menuButton = new Button2(1, 1220, 70, 110, 110, new Sprite("GUI/HUD/menu.png", null), new Sprite("GUI/HUD/menu_ON.png", null));
        hud.pauseButton = new Button2(2, 1080, 75, 80, 80, new Sprite("GUI/HUD/plus.png", null), new Sprite("GUI/HUD/plus_ON.png", null));
        hud.infoButton = new Button2(3, 930, 75, 80, 80, new Sprite("GUI/HUD/keyCard.png", null), new Sprite("GUI/HUD/keyCard_ON.png", null));
        dpad = new TouchControls(main, player, hud);
    }

    @After
    public void tearDown() {
        MainScreen.release();
        GameApp.instance = savedApp;
    }

    @Test
    public void eachArrowPressedAtItsCentreAimsItsWay() {
        // the centres of the 90x90 right, left, up and down arrows
        int[][] centres = {{295, 593}, {115, 593}, {205, 485}, {205, 683}};
        List<String> aims = new ArrayList<>();
        for (int[] centre : centres) {
            dpad.onTouchDown(0, centre[0], centre[1]);
            aims.add(OnScreenControlsTest.actions.get(0));
            OnScreenControlsTest.actions.clear();
            dpad.onTouchUp(0, centre[0], centre[1]);
            OnScreenControlsTest.actions.clear();
        }
        assertEquals(Arrays.asList("aim 1.0,0.0", "aim -1.0,0.0", "aim 0.0,1.0", "aim 0.0,-1.0"), aims);
    }
}
