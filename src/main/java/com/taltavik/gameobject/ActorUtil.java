package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.d.switches.ActionManager;
import com.taltavik.d.switches.BaseSwitch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.engine.TextFileLoader;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.player.state.Player;

/**
 * The running game: the player (who also takes the input), the camera, the loaded areas and the
 * current checkpoint, with load, update, render and reset. A level is a chain of areas, each one
 * level file levels/N/level.txt; a checkpoint N plays in the highest area number up to N, at the
 * switch that registers checkpoint N there. The next area is streamed in at the right/top corner
 * of the current one.
 *
 * The static part holds the Box2D collision filters, the font cache and the conversions between
 * level-file and world coordinates.
 */
public class ActorUtil {
    /** Folder that holds one sub-folder per area, named by its number. */
    public static final String LEVEL_FOLDER = "levels/";
    /** The entity file inside an area folder. */
    public static final String LEVEL_FILE = "level.txt";
    /** Checkpoints run from 1 to 41, so no area number is higher. */
    public static final int LAST_AREA = 41;

    // collision categories: 1 player, 2 ground, 4 one-way, 64 pets, 512 pads, 1024 free bodies
    public static Filter playerFilter;
    public static Filter defaultFilter;
    public static Filter solidFilter;
    public static Filter terrainFilter;
    public static Filter laserFilter;
    public static Filter summonedFilter;
    public static Filter summonedShellFilter;

    public static Dictionary<String, BitmapFont> fontCache = new Dictionary<>();
    public static BitmapFont gameFont;
    public static SpritePool pool = new SpritePool();

    public Player player;
    public Player input;
    public MainScreen hud;
    public boolean inGame;
    public boolean hintActive;
    public int currentCheckpoint = 1;
    public String currentArea;
    public GameContext previousLevel;
    public GameContext currentLevel;
    public GameContext nextLevel;
    public final CameraController cameraController = new CameraController();
    public Position viewOrigin = new Position();
    public Rectangle viewRect = new Rectangle(640.0f, 360.0f, 1280.0f, 720.0f);
    public Dictionary<String, Sprite> textureCache;

    public ActorUtil(MainScreen owner) {
        hud = owner;
        // Only the reference is copied, so after SpritePool.reset this instance keeps the old
        // dictionary.
        textureCache = pool.sprites;
    }

    /**
     * Builds the collision filters. Called once at start-up.
     */
    public static void init() {
        // Box2D lets two fixtures touch when each one's category bits meet the other's mask.
        // Sharing a positive group index makes them always collide, whatever the masks. 0xFFFF &
        // ~64 is 0xFFBF, every category but pets.
        playerFilter = filter(1, 0xFFFF & ~64, 1);
        // Same bits and group as playerFilter, so default and player fixtures always collide with
        // each other.
        defaultFilter = filter(1, 0xFFFF & ~64, 1);
        solidFilter = filter(2, 2 | 4 | 1024, 0);
        terrainFilter = filter(1024, 0xFFFF, 0);
        laserFilter = filter(64, 2 | 4 | 1024, 0);
        summonedFilter = filter(64, 1 | 2 | 4 | 1024, 0);
        summonedShellFilter = filter(64, 1, 0);
    }

    /**
     * The casts keep the low 16 bits: 0xFFFF becomes -1, which still has every bit set.
     */
    private static Filter filter(int category, int mask, int group) {
        Filter filter = new Filter();
        filter.categoryBits = (short) category;
        filter.maskBits = (short) mask;
        filter.groupIndex = (short) group;
        return filter;
    }

    /**
     * Loads a font into the cache under its folder and makes it the in-game font.
     */
    public static void preload(String folder, String file) {
        // Keyed by folder alone: a second call with the same folder and another file returns the
        // cached font.
        BitmapFont font = fontCache.get(folder);
        if (font == null) {
            try {
                font = new BitmapFont(folder, file);
                fontCache.put(folder, font);
            } catch (Exception e) {
                // On failure nothing is cached and gameFont keeps its previous font, so a later
                // call tries again.
                Logger.log("Font file not found: " + folder);
                e.printStackTrace();
                return;
            }
        }
        gameFont = font;
    }

    /** Level-file x to world x: areas after the first are shifted by their start offset. */
    public static float adjustX(float x, GameContext area) {
        // Example: with startOffset (1280, -720), level x 100 becomes world x 1380. An area
        // without an offset already uses world coordinates.
        return area.startOffset == null ? x : x + area.startOffset.x;
    }

    public static float adjustY(float y, GameContext area) {
        return area.startOffset == null ? y : y + area.startOffset.y;
    }

    /** World x to the area's level-file x, the inverse of adjustX. */
    public static float convertX(float x, GameContext area) {
        return area.startOffset == null ? x : x - area.startOffset.x;
    }

    public static float convertY(float y, GameContext area) {
        return area.startOffset == null ? y : y - area.startOffset.y;
    }

    /** The folder of area number n. */
    public static String areaFolder(int n) {
        // No trailing slash: areaFolder(3) is "levels/3", so callers add the "/" before the file
        // name.
        return LEVEL_FOLDER + n;
    }

    static boolean areaExists(int n) {
        return TextFileLoader.fileExists(areaFolder(n) + "/" + LEVEL_FILE);
    }

    /** The area a checkpoint plays in: the highest existing area number not above it. */
    static int areaForCheckpoint(int checkpoint) {
        // Area 1 is never checked and is the fallback, so it must exist. Checkpoints above 41
        // clamp to 41, and 0 or below give 1. Example: with areas 1, 3 and 5, checkpoint 4 plays
        // in area 3.
        for (int n = Math.min(checkpoint, LAST_AREA); n > 1; n--) {
            if (areaExists(n)) {
                return n;
            }
        }
        return 1;
    }

    /** The next existing area after n, or null after the last one. */
    private static GameContext areaAfter(int n) {
        // The returned context is not loaded yet. From area 41 on, the loop does not run and the
        // result is null.
        for (int k = n + 1; k <= LAST_AREA; k++) {
            if (areaExists(k)) {
                return new GameContext(areaFolder(k), LEVEL_FILE, k);
            }
        }
        return null;
    }

    /**
     * Loads the area of the given checkpoint and puts the player at that checkpoint's switch (at
     * the level's Player block when the area has none), then points the camera at him.
     */
    public void loadLevel(int checkpoint) {
        currentCheckpoint = checkpoint;
        // Cleared first, so actions queued by the old area do not run against the new one.
        ActionManager.clear();
        // Read before the load, which can set the player. Only a player from an earlier load needs
        // respawnAt.
        boolean playerExisted = player != null;
        int area = areaForCheckpoint(checkpoint);
        previousLevel = null;
        currentLevel = new GameContext(areaFolder(area), LEVEL_FILE, area);
        // With no offset and no previous area, this area gets a new world and keeps level-file
        // coordinates.
        currentLevel.load(null, null, this, false);
        currentArea = currentLevel.folderPath;
        nextLevel = areaAfter(area);
        if (playerExisted) {
            // the player was built in the world of an earlier load; his body moves to this one
            player.respawnAt(currentLevel);
        }
        input = player;
        // Switch ids match checkpoint numbers. Without that switch the player stays where the load
        // put him.
        BaseSwitch start = currentLevel.switchesById.get(checkpoint);
        if (start != null && player != null) {
            player.respawnPoint.x = start.position.x;
            player.respawnPoint.y = start.position.y;
            player.translate(start.position.x, start.position.y);
        }
        if (player != null) {
            // Placed after the player and before start, because some objects read the camera in
            // onStart.
            CameraManager.startCamera(this, player);
        }
        currentLevel.start();
    }

    /**
     * One frame: the physics step, the player with his pets, the current area and the next one
     * when it is streamed in, and the queued switch actions. An area left behind is neither
     * updated nor drawn; it only waits to be unloaded.
     */
    public void update() {
        if (currentLevel == null) {
            return;
        }
        // The world is shared with the next area and stepped only here. A second step for that
        // area would move its bodies twice. Fixed 1/60 s step, 8 velocity and 3 position
        // iterations, whatever the frame time.
        currentLevel.physicsWorld.step(1.0f / 60.0f, 8, 3);
        if (player != null) {
            player.updatePhysicsStep();
        }
        currentLevel.update();
        if (nextLevel != null && nextLevel.loaded) {
            nextLevel.update();
        }
        ActionManager.update();
    }

    /**
     * Draws the current area, and the next one when it is streamed in, relative to the view's
     * top-left corner; the player is drawn inside the current area.
     */
    public void render(PolygonSpriteBatch batch) {
        if (currentLevel == null) {
            return;
        }
        // The next area gets null, so the player is drawn only once.
        currentLevel.draw(batch, viewOrigin, player);
        if (nextLevel != null && nextLevel.loaded) {
            nextLevel.draw(batch, viewOrigin, null);
        }
    }

    /**
     * Screen-space drawing over the world: the player's screen filters and the areas' fades.
     */
    public void renderForeground(PolygonSpriteBatch batch) {
        if (currentLevel == null) {
            return;
        }
        if (player != null) {
            player.drawDebug(batch);
        }
        currentLevel.drawOverlays(batch);
        if (nextLevel != null && nextLevel.loaded) {
            nextLevel.drawOverlays(batch);
        }
    }

    /**
     * Starts play again from the current checkpoint: the areas' objects return to their saved
     * state, queued actions are dropped and the player goes back to his respawn point.
     */
    public void reset() {
        ActionManager.clear();
        // Unlike update, there is no null check here, so this must only run after loadLevel.
        currentLevel.reset();
        if (nextLevel != null && nextLevel.loaded) {
            nextLevel.reset();
        }
        inGame = true;
        if (player != null) {
            player.reset();
            CameraManager.startCamera(this, player);
        }
    }

    /**
     * Reloads the checkpoint's area from its file, as when a pet dies.
     */
    public void resetArea() {
        loadLevel(currentCheckpoint);
        // Runs after the reload, so the player goes back to the respawn point loadLevel just set.
        reset();
    }

    /**
     * Streams in the area after the current one at the current area's right/top corner.
     */
    public void loadNextArea() {
        // Does nothing when there is no next area or it is already loaded, so repeated calls load
        // it once.
        if (nextLevel != null && !nextLevel.loaded) {
            nextLevel.load(currentLevel.spawnPosition, currentLevel, this, false);
            nextLevel.start();
        }
    }

    /**
     * The next area becomes the current one; the one before is kept until unloadPreviousArea.
     * The area after it is prepared but not loaded.
     */
    public void swapLevels() {
        // Unloaded before it is overwritten. Otherwise its bodies would stay in the world with no
        // context left to remove them.
        if (previousLevel != null) {
            previousLevel.unload();
        }
        previousLevel = currentLevel;
        currentLevel = nextLevel;
        // nextLevel must not be null here, or this line throws.
        currentArea = currentLevel.folderPath;
        nextLevel = areaAfter(currentLevel.areaNumber);
    }

    /**
     * Drops the area the player has left. When the next area is already loaded it becomes the
     * current one first.
     */
    public void unloadPreviousArea() {
        // Swapping first makes the dropped area the one left behind, never the current one.
        if (nextLevel != null && nextLevel.loaded) {
            swapLevels();
        }
        if (previousLevel != null) {
            previousLevel.unload();
            previousLevel = null;
        }
    }

    /**
     * The camera's node holder and view position.
     */
    public class CameraController {
        private CamNode activeNode;

        public CamNode getActiveNode() {
            return activeNode;
        }

        public void setActiveNode(CamNode node) {
            activeNode = node;
        }

        /** The player or pet the object stands for, or null. */
        public PhysicsEntity findEntity(GameObject object) {
            return player == null ? null : player.stateForObject(object);
        }

        /** Moves the top-left corner of the view. */
        public void setPosition(float x, float y) {
            viewOrigin.x = x;
            viewOrigin.y = y;
        }

        /** The object the camera follows. */
        public GameObject getTarget() {
            return CameraManager.getLevel();
        }

        /** The centre of the 1280x720 view. */
        public Position getPosition() {
            // Example: origin (0, 0) gives centre (640, 360).
            return new Position(viewOrigin.x + 640.0f, viewOrigin.y + 360.0f);
        }
    }

    /**
     * Level textures kept between sessions, so starting a level again does not reload them.
     */
    public static class SpritePool {
        Dictionary<String, Sprite> sprites = new Dictionary<>();

        public void reset() {
            // Replaced rather than cleared, so ActorUtil instances made earlier keep the old
            // dictionary.
            sprites = new Dictionary<>();
        }
    }
}
