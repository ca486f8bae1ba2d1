/*
 * Checks two camera-node rules: a node with no activateBy attribute is activated by a point inside
 * it, and a player who starts outside every node gets the first node added. addNode builds nodes
 * as a level file would describe them, through CameraManager.createCamNode, passing the area they
 * belong to.
 */
package com.taltavik.newgameproject.camera;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.player.state.Player;
import com.taltavik.player.state.PlayerWorld;
import com.taltavik.testutil.TestPlatform;

import org.junit.Test;

/**
 * Camera nodes: what activates one, and the node the camera starts in.
 */
public class CameraManagerTest {
    /** A level-file camera node at (x, 0), 1280x720, with the given attributes. */
    static CamNode addNode(GameContext area, String name, float x, String attributes) {
        // The bounds string is "0,0,1280,720", one screen of the 1280x720 size; the node's place
        // comes from the x passed in the position array.
        Dictionary<String, String> props = new Dictionary<>();
        props.put("name", name);
        props.put("bounds", "0,0,1280,720");
        props.put("attributes", attributes);
        return CameraManager.createCamNode(new float[]{x, 0, 0}, props, area);
    }

    @Test
    public void aNodeWithoutActivateByIsActivatedByThePointInIt() {
        Dictionary<String, String> props = new Dictionary<>();
        props.put("bounds", "0,0,100,50");
        // A node at (10, 20) with bounds 0,0,100,50 and an empty second dictionary, so no
        // activateBy is given.
        CamNode node = new CamNode("plain", new Position(10, 20), props, new Dictionary<String, String>());
        assertTrue(node.isActivatedBy(new ScaledBounds(1000, 1000, 10, 10), new Position(60, 45)));
    }

    @Test
    public void aPlayerOutsideEveryNodeStartsInTheFirstOne() {
        // PlayerWorld.create leaves the world reachable through MainScreen.world, which the next
        // lines use.
        Player player = PlayerWorld.create(new TestPlatform());
        // Nodes at x 5000 and 6280, where 6280 is 5000 + 1280, so they sit edge to edge, and the
        // test relies on the player being outside both.
        CamNode first = addNode(MainScreen.world.currentLevel, "first", 5000, "activateBy=playerCollision;scrollFunction=scrollAlways");
        addNode(MainScreen.world.currentLevel, "second", 6280, "activateBy=playerCollision;scrollFunction=scrollAlways");
        CameraManager.startCamera(MainScreen.world, player);
        // One update after startCamera is enough for the active node to be chosen.
        CameraManager.update();
        assertSame(first, MainScreen.world.cameraController.getActiveNode());
    }
}
