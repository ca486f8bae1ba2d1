/*
 * Runs a headless player on a test platform with a floor, steps it with PlayerWorld.play, and
 * checks the states and positions the rat and cat reach after key presses. Pipes are added
 * directly to the current level's pipe list. Recording is turned on by passing a GameAction to
 * applyAction. Summoning, spawning or key 154 must end recording, and replay must restart the rat
 * from where recording began.
 */
package com.taltavik.gameobject.player.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameobject.entities.pipes.Pipe;
import com.taltavik.gameplay.Position;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.player.state.Player;
import com.taltavik.player.state.PlayerWorld;
import com.taltavik.testutil.TestPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.taltavik.d.switches.GameAction;

/**
 * What the pets do once called: the rat clings to a pipe overhead, the cat to a wall it jumps at,
 * and a recording pet replays its moves after control goes back to Joe.
 */
public class PetMovesTest {
    private Player player;

    @Before
    public void setUp() {
        player = PlayerWorld.create(new TestPlatform());
        PlayerWorld.addFloor();
        // Sixty frames run before any key goes down.
        PlayerWorld.play(60);
    }

    /** A level pipe from (x1, y) to (x2, y). */
    private static void addPipe(float x1, float x2, float y) {
        // Only name, typeId and the two end points are set on the allocated pipe.
        Pipe pipe = ScreenTestSupport.allocate(Pipe.class);
        pipe.name = "pipe";
        pipe.typeId = 13;
        pipe.points = new Position[]{new Position(x1, y), new Position(x2, y)};
        MainScreen.world.currentLevel.pipes.add(pipe);
    }

    @Test
    public void ratJumpsToAPipeOverheadHangsUnderItAndLetsGo() {
        // A pipe at y 250 spanning x 300 to 900, above the rat.
        addPipe(300.0f, 900.0f, 250.0f);
        player.handleKeyDown(153);
        PlayerWorld.play(30);
        player.handleKeyDown(173);
        PlayerWorld.play(30);
        RatGrabPipeState onPipe = player.ratPet.grabPipeState;
        assertSame(onPipe, player.ratPet.currentState);
        // pipeSide 2 is the value expected for hanging under the pipe.
        assertEquals("under the pipe", 2, onPipe.pipeSide);

        float x = player.ratPet.position.x;
        player.handleKeyDown(117);
        PlayerWorld.play(20);
        // Twenty frames on key 117 must carry the rat more than 20 units along the pipe while it
        // stays in the pipe state.
        assertTrue("moved along the pipe", player.ratPet.position.x > x + 20);
        assertSame(onPipe, player.ratPet.currentState);
        player.handleKeyUp(117);

        // performAction(4) must succeed and let go; the rat is then in the air, and within 60
        // frames it stands again.
        assertTrue(player.ratPet.performAction(4));
        assertSame(player.ratPet.airState, player.ratPet.currentState);
        PlayerWorld.play(60);
        assertSame("landed", player.ratPet.standState, player.ratPet.currentState);
    }

    @Test
    public void catJumpingAtAWallSticksToItAndClimbs() {
        // A box from x 600 to 700 and y 0 to 360 serves as the wall.
        PlayerWorld.addBox(600.0f, 0.0f, 700.0f, 360.0f);
        player.handleKeyDown(151);
        assertSame(player.catPet, player.activePet);
        PlayerWorld.play(30);
        player.handleKeyDown(117);
        player.handleKeyDown(173);
        PlayerWorld.play(40);
        assertSame(player.catPet.stickWallState, player.catPet.currentState);
        assertEquals("faces the wall", 1, player.catPet.state);

        player.handleKeyUp(117);
        float y = player.catPet.position.y;
        // y shrinks going up, so a climb shows as y falling more than 20 below where it started.
        player.handleKeyDown(114);
        PlayerWorld.play(20);
        assertTrue("climbed up", player.catPet.position.y < y - 20);
    }

    @Test
    public void summoningOrSpawningARecordingRatEndsTheRecording() throws Exception {
        // The same record action is reused for the spawning check below.
        GameAction record = new GameAction(0, player.ratPet, null, new JSONObject("{\"record\":true}"));
        player.ratPet.applyAction(record);
        player.handleKeyDown(153);
        // Two frames are played after each trigger before isRecording is checked.
        PlayerWorld.play(2);
        assertFalse(player.ratPet.isRecording);

        player.ratPet.applyAction(record);
        player.ratPet.trySpawnAt(500.0f, 300.0f, true);
        PlayerWorld.play(2);
        assertFalse(player.ratPet.isRecording);
    }

    @Test
    public void aRecordingRatReplaysItsWalkWhenJoeTakesOver() throws Exception {
        player.handleKeyDown(153);
        PlayerWorld.play(30);
        float start = player.ratPet.position.x;
        player.ratPet.applyAction(new GameAction(0, player.ratPet, null, new JSONObject("{\"record\":true}")));
        assertTrue(player.ratPet.isRecording);
        player.handleKeyDown(117);
        PlayerWorld.play(30);
        player.handleKeyUp(117);
        float end = player.ratPet.position.x;
        assertTrue(end > start + 20);

        // Key 154 ends recording and starts replay at once, before any frame runs.
        player.handleKeyDown(154);
        assertFalse(player.ratPet.isRecording);
        assertTrue(player.ratPet.isReplaying);
        PlayerWorld.play(1);
        // After one frame the rat is within 5 of where recording began; 29 more, 30 in all as
        // recorded, bring it within 10 of where the walk ended.
        assertEquals("back at the start", start, player.ratPet.position.x, 5.0f);
        PlayerWorld.play(29);
        assertEquals("walked the recorded way", end, player.ratPet.position.x, 10.0f);
    }
}
