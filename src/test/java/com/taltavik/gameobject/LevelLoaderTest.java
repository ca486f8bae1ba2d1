/*
 * Exercises LevelLoader's private methods and fields through reflection. The tests cover
 * readLevelEntries on a temporary level file, applyLevelBounds on a hand-made mapInfo block, and
 * addEntityToLayers with Thing objects that carry only a type id. They also run the decoration and
 * mesh builders on blocks made by block(). The builder tests first call useTextures, so the loader
 * can reach area one's textures; the other tests use a loader holding only the area. Each test
 * gets a fresh area for levels/1 and a fresh loader, so state set through reflection never carries
 * over between tests.
 */
package com.taltavik.gameobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.ListWrapper;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.gameplay.GameInitializer;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.LayeredSprite;
import com.taltavik.gameplay.MeshObject;
import com.taltavik.gameplay.ObjectLink;
import com.taltavik.gameplay.ParallaxSprite;
import com.taltavik.gameplay.Position;
import com.taltavik.newgameproject.ScreenTestSupport;
import com.taltavik.testutil.Headless;
import com.taltavik.testutil.TestPlatform;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The level file format: blocks of key:value lines, the mapInfo and Player blocks held back, the
 * level bounds taken from mapInfo, and the lists each entity type lands in.
 */
public class LevelLoaderTest {
    /**
     * "=====###=====" opens a block and "=====***=====" closes it; text outside a block, such as
     * the first line and the blank line, is skipped. Of the four blocks, mapInfo and Player are
     * kept in fields, so only the switch and the camNode come back as entries. The camNode's last
     * line has no ':'.
     */
    private static final String LEVEL =
            "anything outside a block is ignored\n"
            + "=====###=====\n"
            + "type:mapInfo\n"
            + "name:MapInfo\n"
            + "position:(10, 20, 0)\n"
            + "vertices:(0, 0, 0),(3840, 0, 0),(3840, 1080, 0),(0, 1080, 0)\n"
            + "attributes:id=1\n"
            + "=====***=====\n"
            + "\n"
            + "=====###=====\n"
            + "type:gameObject\n"
            + "name:Player\n"
            + "position:(300, 650, 0)\n"
            + "=====***=====\n"
            + "=====###=====\n"
            + "type:switch\n"
            + "name:Checkpoint1\n"
            + "position:(300, 650, 0)\n"
            + "attributes:typeID=110;actorAttributes=Player,json,{\"checkpoint\":1},{}\n"
            + "=====***=====\n"
            + "=====###=====\n"
            + "type:camNode\n"
            + "name:Cam1\n"
            + "a line without the separator\n"
            + "=====***=====\n";

    private GameContext area;
    private LevelLoader loader;

    /** An entity that only carries a type id. */
    static class Thing extends GameObject {
        Thing(String name, int typeId) {
            this.name = name;
            this.typeId = typeId;
            this.position = new Position();
        }

        @Override
        public void update() {
        }

        @Override
        public void draw(PolygonSpriteBatch batch, Position camera) {
        }
    }

    @Before
    public void setUp() {
        Headless.start();
        area = new GameContext("levels/1", "level.txt", 1);
        // With a null start offset the bounds come straight from mapInfo's position and vertices,
        // as the bounds test expects.
        loader = new LevelLoader(area, null, null, null);
    }

    /**
     * getDeclaredMethod needs the exact declared parameter types, so callers pass them explicitly;
     * setAccessible opens the private method, and anything it throws arrives wrapped in
     * InvocationTargetException.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = LevelLoader.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(loader, args);
    }

    /**
     * Reads a private field of the current loader, so it shows only what the method called before
     * it stored.
     */
    private Object field(String name) throws Exception {
        Field field = LevelLoader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(loader);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void blocksAreReadAndMapInfoAndPlayerAreHeldBack() throws Exception {
        File file = File.createTempFile("level", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), LEVEL.getBytes(StandardCharsets.US_ASCII));
        // The folder and the file name are passed separately, here the temp directory and the temp
        // file's name.
        ActionQueue<Dictionary<String, String>> entries = (ActionQueue<Dictionary<String, String>>) call("readLevelEntries",
                new Class<?>[]{String.class, String.class}, file.getParent(), file.getName());

        assertEquals(2, entries.size());
        // a value is everything after the first ':' of the line
        assertEquals("typeID=110;actorAttributes=Player,json,{\"checkpoint\":1},{}", entries.get(0).get("attributes"));
        assertEquals("Cam1", entries.get(1).get("name"));
        // A line without ':' leaves no key made of its whole text.
        assertFalse(entries.get(1).containsKey("a line without the separator"));
        // The held-back blocks are kept whole in the mapInfo and playerInfo fields.
        assertEquals("MapInfo", ((Dictionary<String, String>) field("mapInfo")).get("name"));
        assertEquals("(300, 650, 0)", ((Dictionary<String, String>) field("playerInfo")).get("position"));
    }

    @Test
    public void mapInfoGivesTheLevelAndCameraBounds() throws Exception {
        Dictionary<String, String> mapInfo = new Dictionary<>();
        mapInfo.put("name", "MapInfo");
        mapInfo.put("position", "(10, 20, 0)");
        mapInfo.put("vertices", "(0, 0, 0),(3840, 0, 0),(3840, 1080, 0),(0, 1080, 0)");
        mapInfo.put("attributes", "id=1");
        // Position (10, 20) moves the level bounds: left 0 + 10 = 10, right 3840 + 10 = 3850. The
        // camera bounds keep the raw vertices, 0 to 3840 with height 1080.
        call("applyLevelBounds", new Class<?>[]{Dictionary.class}, mapInfo);

        assertEquals(10f, area.levelBounds.getLeft(), 0.001f);
        assertEquals(3850f, area.levelBounds.getRight(), 0.001f);
        assertEquals(0f, area.cameraBounds.getLeft(), 0.001f);
        assertEquals(1080f, area.cameraBounds.getScaledHeight(), 0.001f);
        assertNotNull(area.cameraStart);
        // the next area starts at the right/top corner of the camera bounds
        assertEquals(3840f, area.cameraBounds.getRight(), 0.001f);
    }

    @Test
    public void anAreaAfterAnotherIsShiftedByItsStartOffset() throws Exception {
        // Start offset (3840, 0) with position 0 and vertices 0 to 1000: both bounds start at
        // 3840, and the camera's right is 3840 + 1000 = 4840, so the offset moves the camera
        // bounds as well.
        loader = new LevelLoader(area, new Position(3840, 0), null, null);
        Dictionary<String, String> mapInfo = new Dictionary<>();
        mapInfo.put("position", "(0, 0, 0)");
        mapInfo.put("vertices", "(0, 0, 0),(1000, 500, 0)");
        mapInfo.put("attributes", "id=2");
        call("applyLevelBounds", new Class<?>[]{Dictionary.class}, mapInfo);

        assertEquals(3840f, area.levelBounds.getLeft(), 0.001f);
        assertEquals(3840f, area.cameraBounds.getLeft(), 0.001f);
        assertEquals(4840f, area.cameraBounds.getRight(), 0.001f);
    }

    @Test
    public void entitiesLandInTheListsOfTheirTypeId() throws Exception {
        // activeLayer is set by hand to the area's middle layer, so the entities land where the
        // assertions look.
        Field active = LevelLoader.class.getDeclaredField("activeLayer");
        active.setAccessible(true);
        active.set(loader, area.middleLayer);
        Method add = LevelLoader.class.getDeclaredMethod("addEntityToLayers", GameObject.class);
        add.setAccessible(true);

        // By type id: 2 without a parent goes only into the layer, 6 into both lists, 23 only into
        // the draw list, and 2 with a parentLink into both, after the others.
        Thing mesh = new Thing("mesh", 2);
        Thing chain = new Thing("chain", 6);
        Thing sound = new Thing("sound", 23);
        Thing follower = new Thing("follower", 2);
        follower.parentLink = new ObjectLink(mesh);
        add.invoke(loader, mesh);
        add.invoke(loader, chain);
        add.invoke(loader, sound);
        add.invoke(loader, follower);

        ListWrapper<GameObject> layer = area.middleLayer;
        assertEquals(3, layer.size());
        assertTrue(layer.contains(mesh) && layer.contains(chain) && layer.contains(follower));
        assertFalse(layer.contains(sound));
        // draw list: the chain, the sound, then the follower after what it follows
        assertEquals(3, area.drawList.size());
        assertSame(chain, area.drawList.get(0));
        assertSame(sound, area.drawList.get(1));
        assertSame(follower, area.drawList.get(2));
    }

    /** A block of the level file, one key:value line per pair. */
    private static Dictionary<String, String> block(String... pairs) {
        Dictionary<String, String> block = new Dictionary<>();
        // Reads the arguments two at a time as key and value, so it needs an even number of them;
        // with an odd count, pairs[i + 1] runs past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            block.put(pairs[i], pairs[i + 1]);
        }
        return block;
    }

    /** Loads textures from area 1's game data, as a level load does. */
    private void useTextures() {
        // Sets up a GameApp and the game data, then replaces the loader with one that holds an
        // ActorUtil built on ScreenTestSupport.allocate(MainScreen.class).
        new GameApp(new TestPlatform());
        GameInitializer.initialize();
        loader = new LevelLoader(area, null, new ActorUtil(ScreenTestSupport.allocate(MainScreen.class)), null);
    }

    @Test
    public void decorationsWithoutAnAttributesLineAreStillMade() throws Exception {
        useTextures();
        Dictionary<String, String> image = block("name", "RatPlace", "position", "(1450, 770, 0)",
                "rotation", "(0, 0, 0)", "scale", "(1, 1, 1)", "texture", "ratPlace");
        Dictionary<String, String> polygon = block("name", "Patch", "position", "(0, 0, 0)", "bounds", "(0, 0, 10, 10)",
                "vertices", "(0, 0, 0),(10, 0, 0),(10, 10, 0)", "triangles", "0,1,2", "uvs", "(0, 0),(1, 0),(1, 1)", "texture", "ground");
        // Neither builder gets an attributes block or a ResourceLoader, yet the image block still
        // gives a ParallaxSprite and the polygon block a mesh from both polygon builders.
        assertTrue(call("createDecorationSprite", new Class<?>[]{Dictionary.class, Dictionary.class, ResourceLoader.class},
                image, null, null) instanceof ParallaxSprite);
        assertNotNull(call("createDecorationPolygon", new Class<?>[]{Dictionary.class, Dictionary.class, ResourceLoader.class},
                polygon, null, null));
        assertNotNull(call("createStaticMesh", new Class<?>[]{Dictionary.class, Dictionary.class}, polygon, null));
    }

    @Test
    public void shapesOfDifferentSizesTakeTheirOwnTriangleIndices() throws Exception {
        useTextures();
        Dictionary<String, String> shapes = twoShapes();
        // The two shapes have 3 and 6 vertices, and their triangle list restarts at 0 for each:
        // nine indices, split 3 + 6. Each builder has to give the second mesh all six of its own
        // indices, not a repeat of the first three.
        MeshObject polygon = (MeshObject) call("createDecorationPolygon", new Class<?>[]{Dictionary.class, Dictionary.class, ResourceLoader.class},
                shapes, block("move", "false"), null);
        LayeredSprite light = (LayeredSprite) call("createStaticMesh", new Class<?>[]{Dictionary.class, Dictionary.class},
                shapes, block("move", "false"));
        for (MeshObject mesh : new MeshObject[]{polygon, light}) {
            assertArrayEquals(new short[]{0, 1, 2}, mesh.getMeshes()[0].indices);
            assertArrayEquals(new short[]{0, 1, 2, 3, 4, 5}, mesh.getMeshes()[1].indices);
        }
    }

    /** A triangle, then a quad as two triangles. */
    private static Dictionary<String, String> twoShapes() {
        return block("name", "Patches", "position", "(0, 0, 0)", "bounds", "(0, 0, 30, 10)",
                "vertices", "[(0, 0, 0),(10, 0, 0),(10, 10, 0)],[(20, 0, 0),(30, 0, 0),(30, 10, 0),(20, 0, 0),(30, 10, 0),(20, 10, 0)]",
                "triangles", "0,1,2,0,1,2,3,4,5",
                "uvs", "[(0, 0),(1, 0),(1, 1)],[(0, 0),(1, 0),(1, 1),(0, 0),(1, 1),(0, 1)]", "texture", "ground");
    }

    @Test
    public void aSpikeWhoseSecondShapeIsLargerIsMade() throws Exception {
        useTextures();
        // With isSpike set, the second shape, larger than the first, still becomes a mesh with all
        // 6 of its vertices.
        MeshObject spike = (MeshObject) call("createDecorationPolygon", new Class<?>[]{Dictionary.class, Dictionary.class, ResourceLoader.class},
                twoShapes(), block("move", "false", "isSpike", "true"), null);
        assertEquals(6, spike.getMeshes()[1].vertexCount);
    }
}
