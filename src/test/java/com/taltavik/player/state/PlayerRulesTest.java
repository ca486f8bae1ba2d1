/*
 * Each test gets a freshly built player and session from PlayerWorld, seeds GamePrefs with
 * checkpoint and key-card values, and restores the two global GameManager flags afterwards. The
 * player is driven through performAction, handleKeyDown and handleKeyUp, applyAction with
 * GameActions built from JSON, and PlayerWorld.play for whole frames. Dialogs go to TestPlatform,
 * which records their text and answers them. Headless.runPending then runs the work the answer
 * posted, so results are checked only after that call.
 */
package com.taltavik.player.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.d.switches.GameAction;
import com.taltavik.d.switches.InteractableSwitch;
import com.taltavik.engine.GamePrefs;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.Position;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The player's rules the jobs rest on: which state an action or key leads to, what a key-card
 * door costs, and what reaching a checkpoint saves. A real Player is built in a world of its own
 * with the real skeletons and sounds.
 */
public class PlayerRulesTest {
    /**
     * Records the dialogs and purchases the player asks for, and answers dialogs on the test's
     * command.
     */
    private TestPlatform platform;
    private Player player;
    /**
     * Saved copies of the GameManager statics, so tearDown can undo what setUp and the tests
     * change.
     */
    private boolean freeVersion;
    private boolean firstLaunch;

    /** A level object that counts the actions fired at it. */
    private static class Door extends GameObject {
        /**
         * Counts how many actions reached this object, which is how the key-card tests see whether
         * the door opened.
         */
        int opened;

        @Override
        public void update() {
        }

        @Override
        public void draw(PolygonSpriteBatch batch, Position camera) {
        }

        /**
         * Every action counts as handled.
         */
        @Override
        public boolean applyAction(GameAction action) {
            opened++;
            return true;
        }
    }

    @Before
    public void setUp() {
        // The values are saved before anything overrides them, so tearDown can restore them.
        freeVersion = GameManager.isFreeVersion;
        firstLaunch = GameManager.firstLaunch;
        GameManager.firstLaunch = false;
        platform = new TestPlatform();
        player = PlayerWorld.create(platform);
        // keyInsertedEarlier "1" is below the unlocked checkpoint "3", so door tests start in the
        // case where a card is paid, unless a test overwrites it.
        GamePrefs.putString("unlocked_checkpoints", "3");
        GamePrefs.putString("unlock_key_card", "4");
        GamePrefs.putString("keyInsertedEarlier", "1");
        GamePrefs.putString("checkpoint_to_play", "3");
        // the player reads the card balance when built
        player.addKeyCards(4 - player.getKeyCards());
    }

    @After
    public void tearDown() {
        GameManager.isFreeVersion = freeVersion;
        GameManager.firstLaunch = firstLaunch;
    }

    /**
     * Wraps the checked JSONException, so actions can be built inline. The id is 0 and the primary
     * target is null.
     */
    private static GameAction action(String json, GameObject secondaryTarget) {
        try {
            return new GameAction(0, null, secondaryTarget, new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    /**
     * A fresh player is idle. Action 1 returns true, switches to airJumpState and records 1 as
     * currentStateId.
     */
    @Test
    public void startsIdleAndJumpsOnActionOne() {
        assertSame(player.idleState, player.getStateMachine());
        assertTrue(player.performAction(1));
        assertSame(player.airJumpState, player.getStateMachine());
        assertEquals(1, player.currentStateId);
    }

    /**
     * Key 116 drives inputX to -1 and releasing it returns inputX to 0. With 172 held, key 117
     * gives only 0.3. Releasing 172 while 117 is still down restores the full 1.0.
     */
    @Test
    public void arrowKeysSetTheMoveInputAndRightCtrlWalks() {
        player.handleKeyDown(116);
        assertEquals(-1.0f, player.inputX, 0.0f);
        player.handleKeyUp(116);
        assertEquals(0.0f, player.inputX, 0.0f);
        player.handleKeyDown(172);
        player.handleKeyDown(117);
        assertEquals(0.3f, player.inputX, 1e-6f);
        player.handleKeyUp(172);
        assertEquals(1.0f, player.inputX, 0.0f);
    }

    /**
     * With 115 held, key 173 leaves the player idle. Once 115 is released, the same key gives the
     * jump.
     */
    @Test
    public void spaceJumpsAndDownSpaceClimbsDownInstead() {
        player.handleKeyDown(115);
        player.handleKeyDown(173);
        assertSame("down + space is action 4, taken by idle as a climb-down", player.idleState, player.getStateMachine());
        player.handleKeyUp(115);
        player.handleKeyDown(173);
        assertSame(player.airJumpState, player.getStateMachine());
    }

    /**
     * The player starts at y 300 and the floor's top is at y 360. Sixty frames let it fall and
     * settle on the floor, which sets contactFixture. Thirty frames of holding 117 must carry it
     * more than 20 units right, and thirty frames after release must bring it back to idle.
     */
    @Test
    public void joeLandsOnTheFloorAndWalksRight() {
        PlayerWorld.addFloor();
        PlayerWorld.play(60);
        assertNotNull("standing on the floor", player.contactFixture);
        assertSame(player.idleState, player.getStateMachine());
        float startX = player.position.x;
        player.handleKeyDown(117);
        PlayerWorld.play(30);
        assertSame(player.walkState, player.getStateMachine());
        assertTrue("walked right", player.position.x > startX + 20);
        player.handleKeyUp(117);
        PlayerWorld.play(30);
        assertSame(player.idleState, player.getStateMachine());
    }

    /**
     * After key 153 the rat is the active pet, so 117 moves the rat more than 20 units while Joe
     * stays within 2 units. Key 173 then makes the rat jump, not Joe.
     */
    @Test
    public void aCalledRatTakesTheMoveInputInsteadOfJoe() {
        PlayerWorld.addFloor();
        PlayerWorld.play(60);
        player.handleKeyDown(153);
        assertSame(player.ratPet, player.activePet);
        PlayerWorld.play(60);
        float joeX = player.position.x;
        float ratX = player.ratPet.position.x;
        player.handleKeyDown(117);
        PlayerWorld.play(30);
        assertTrue("the rat walked right", player.ratPet.position.x > ratX + 20);
        assertEquals("Joe stayed", joeX, player.position.x, 2.0f);
        player.handleKeyDown(173);
        assertSame("space makes the rat jump", player.ratPet.airState, player.ratPet.currentState);
    }

    /**
     * addBox scales game units by 1/100. The boxes span y 19 to 21 in physics units, so the ray
     * along y 20 from x 0 to x 4 crosses all three. The nearest wall's left edge is at game x 190,
     * which is 1.9, so the expected hit fraction is 1.9 / 4 = 0.475.
     */
    @Test
    public void aRayPassesThroughAPetToTheNearestWall() {
        Filter wall = new Filter();
        wall.categoryBits = 2;
        PlayerWorld.addBox(290.0f, 1900.0f, 310.0f, 2100.0f).getFixtureList().first().setFilterData(wall);
        // a pet's category 1 is passed through
        PlayerWorld.addBox(90.0f, 1900.0f, 110.0f, 2100.0f);
        PlayerWorld.addBox(190.0f, 1900.0f, 210.0f, 2100.0f).getFixtureList().first().setFilterData(wall);
        // made in this order, Box2D reports the wall at 200, then the pet at 100, then the wall at 300
        RaycastHandler ray = new RaycastHandler();
        // The callback is reached for the wall at 200, then the box at 100, then the wall at 300.
        // It must keep the nearest wall and not the nearer category-1 box.
        MainScreen.world.currentLevel.physicsWorld.rayCast(ray, 0.0f, 20.0f, 4.0f, 20.0f);
        assertEquals("the near side of the wall at 200", 1.9f, ray.hitPoint.x, 1e-4f);
        assertEquals(0.475f, ray.hitFraction, 1e-4f);
    }

    @Test
    public void actionsAreIgnoredPastCheckpointForty() {
        // Checkpoint 41 is past forty. performAction still returns true, but the state stays idle.
        MainScreen.world.currentCheckpoint = 41;
        assertTrue(player.performAction(1));
        assertSame(player.idleState, player.getStateMachine());
    }

    @Test
    public void levelActionsKillShockAndCrawl() {
        // A "state" key selects the crawl state and sets the crawling flag. A "Player":"die"
        // action moves to the state with id 10.
        player.applyAction(action("{\"state\":\"crawl\"}", null));
        assertSame(player.crawlState, player.getStateMachine());
        assertTrue(player.crawling);
        player.applyAction(action("{\"Player\":\"die\"}", null));
        assertEquals(10, player.getStateMachine().stateId);
    }

    @Test
    public void callingTheRatHandsItControlAndJBringsItBack() {
        // The rat accepts input before it is called. Key 153 makes it active and marks it started,
        // and key 154 leaves no active pet.
        assertTrue(player.ratPet.isInputEnabled());
        player.handleKeyDown(153);
        assertSame(player.ratPet, player.activePet);
        assertTrue(player.ratPet.hasStarted);
        player.handleKeyDown(154);
        assertNull(player.activePet);
    }

    @Test
    public void keyCardDoorCostsOneCardInTheFreeVersion() {
        GameManager.isFreeVersion = true;
        // The slot is the action's secondary target, and its one start action targets the door.
        // door.opened therefore counts how often the unlock reached the door.
        InteractableSwitch slot = ScreenTestSupport.allocate(InteractableSwitch.class);
        Door door = new Door();
        GameAction insert = action("{\"type\":\"insertKeyCard\"}", slot);
        insert.startActions.add(action("{}", null));
        insert.startActions.get(0).target = door;

        player.applyAction(insert);
        // Entry 1 of the recorded dialog is its message text.
        assertNotNull("the door asks first", platform.lastDialog);
        assertEquals("Insert 1 Key Cards to Unlock door?", platform.lastDialog[1]);
        // Answer 0 accepts. runPending then runs the work the answer posted.
        platform.answer(0);
        Headless.runPending();

        assertEquals(1, door.opened);
        // Starting from 4 cards, one is spent: the balance is 3, both prefs read "3", and the
        // action is marked done.
        assertEquals(3, player.getKeyCards());
        assertEquals("3", GamePrefs.getString("unlock_key_card", null));
        assertEquals("3", GamePrefs.getString("keyInsertedEarlier", null));
        assertTrue(insert.done);
    }

    @Test
    public void keyCardDoorOpensFreeOnceCardsWereSpentAtTheUnlockedCheckpoint() {
        // keyInsertedEarlier now matches unlocked_checkpoints "3", so the door opens at once, with
        // no dialog and no card spent. The balance stays 4.
        GamePrefs.putString("keyInsertedEarlier", "3");
        InteractableSwitch slot = ScreenTestSupport.allocate(InteractableSwitch.class);
        Door door = new Door();
        GameAction insert = action("{\"type\":\"insertKeyCard\"}", slot);
        insert.startActions.add(action("{}", null));
        insert.startActions.get(0).target = door;

        player.applyAction(insert);
        assertNull("no dialog", platform.lastDialog);
        assertEquals(1, door.opened);
        assertEquals(4, player.getKeyCards());
    }

    @Test
    public void tooFewCardsOffersThePurchaseWhichStaysUnpaid() {
        GameManager.isFreeVersion = true;
        // 4 - 4 leaves a balance of 0.
        player.addKeyCards(-4);
        InteractableSwitch slot = ScreenTestSupport.allocate(InteractableSwitch.class);
        Door door = new Door();
        GameAction insert = action("{\"type\":\"insertKeyCard\"}", slot);
        insert.startActions.add(action("{}", null));
        insert.startActions.get(0).target = door;

        player.applyAction(insert);
        platform.answer(0);
        Headless.runPending();
        assertEquals(0, door.opened);
        // Accepting the first dialog leads only to this refusal, and the door stays shut.
        assertEquals("Not Enough Key Cards", platform.lastDialog[1]);

        // Dialog result 101 with answer 0 makes the player ask TestPlatform for a "keyCard"
        // purchase. Nothing completes that purchase, so the balance stays 0.
        player.onDialogResult(101, 0);
        assertEquals("keyCard", platform.purchases.get(0));
        assertEquals(0, player.getKeyCards());
    }

    @Test
    public void checkpointRaisesUnlockedProgressAndSetsTheCheckpointToPlay() {
        // Checkpoint 7 is above the unlocked 3, so it raises unlocked_checkpoints and also becomes
        // the checkpoint to play.
        player.applyAction(action("{\"checkpoint\":7}", null));
        assertEquals(7, MainScreen.world.currentCheckpoint);
        assertEquals("7", GamePrefs.getString("unlocked_checkpoints", null));
        assertEquals("7", GamePrefs.getString("checkpoint_to_play", null));

        // The lower checkpoint 5 changes only checkpoint_to_play. unlocked_checkpoints stays at
        // the higher 7.
        player.applyAction(action("{\"checkpoint\":5}", null));
        assertEquals("progress never goes back", "7", GamePrefs.getString("unlocked_checkpoints", null));
        assertEquals("5", GamePrefs.getString("checkpoint_to_play", null));
        assertFalse(GamePrefs.getString("checkpoint_to_play", "").isEmpty());
    }
}
