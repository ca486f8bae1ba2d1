package com.taltavik.player.state;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.engine.GameApp;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

/**
 * A session with one empty area of its own and a real Player (with its pets) in it, at
 * checkpoint 3, for the player and pet tests. Solid boxes are added where a test needs ground
 * or walls; the session is stepped frame by frame with play.
 */
public final class PlayerWorld {
    private PlayerWorld() {
    }

    /**
     * Starts the headless backend and the game's statics, and builds the session and the player
     * at (400, 300), with one frame played.
     */
    public static Player create(TestPlatform platform) {
        Headless.start();
        new GameApp(platform);
        // The test thread is recorded as the main thread.
        GameApp.mainThreadId = Thread.currentThread().getId();
        GameInitializer.initialize();
        // MainScreen is allocated without running its constructor, so the world and the area are
        // wired by hand below.
        MainScreen.instance = ScreenTestSupport.allocate(MainScreen.class);
        MainScreen.world = new ActorUtil(MainScreen.instance);
        MainScreen.world.currentCheckpoint = 3;
        GameContext area = new GameContext("levels/test", "level.txt", 1);
        area.levelManager = MainScreen.world;
        area.physicsWorld = new World(new Vector2(0.0f, GameContext.GRAVITY), true);
        area.physicsWorld.setContactListener(area);
        MainScreen.world.currentLevel = area;
        // The player starts above the floor top at y = 360 that addFloor lays down.
        Player player = new Player(area, 400.0f, 300.0f);
        MainScreen.world.player = player;
        MainScreen.world.input = player;
        CameraManager.startCamera(MainScreen.world, player);
        // One frame is played before returning, so each test starts from a world that has already
        // been stepped.
        play(1);
        return player;
    }

    /**
     * A static solid box, in game units (y grows downward), of category 1.
     */
    public static Body addBox(float left, float top, float right, float bottom) {
        BodyDef def = new BodyDef();
        // Game units are 1/100 of a world unit, and setAsBox takes half sizes, hence 0.005 for
        // both centre and extents. The floor (-1600, 360, 2400, 400) is centred at (4.0, 3.8) with
        // half sizes 20.0 by 0.2.
        def.position.set((left + right) * 0.005f, (top + bottom) * 0.005f);
        Body box = MainScreen.world.currentLevel.physicsWorld.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox((right - left) * 0.005f, (bottom - top) * 0.005f);
        // Density 0 on a body left static by the default BodyDef.
        box.createFixture(shape, 0.0f);
        shape.dispose();
        return box;
    }

    /** A floor whose top is at y = 360, under the player's feet. */
    public static void addFloor() {
        addBox(-1600.0f, 360.0f, 2400.0f, 400.0f);
    }

    /**
     * Each frame is one update of MainScreen.world.
     */
    public static void play(int frames) {
        for (int i = 0; i < frames; i++) {
            MainScreen.world.update();
        }
    }
}
