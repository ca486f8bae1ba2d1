/*
 * Keeps the game's camera as static state: the world-space bounds, a pre-update copy in
 * lerpBounds, the followed object in level, and currentSettings. startCamera must run first,
 * because it sets game, picks and activates the starting node and marks the camera initialized.
 * Until then, update only centres a 1280x720 view on the followed object, or on the player if none
 * is set. After that, each update handles debug zoom, checks node transitions and runs the active
 * node's update, then derives the view origin and zoom from bounds. Level loading registers nodes
 * with createCamNode and then attaches camera areas with assignCamNodes.
 */
package com.taltavik.newgameproject.camera;

import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GameSettings;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.log.Logger;

public class CameraManager {
    /**
     * When false, each handleZoomKeys call clears zooming, though a pressed zoom key sets it again
     * in the same call.
     */
    public static boolean zoomEnabled = false;
    protected static CamSettings currentSettings;
    static ScaledBounds bounds;
    /**
     * Receives a copy of bounds just before the active node's update each frame.
     */
    static ScaledBounds lerpBounds;
    static GameObject level;
    static PhysicsEntity levelInfo;
    /**
     * 2 / zoom truncated to an integer, so a zoom of 0.75 gives 2.
     */
    public static float zoomScale;
    /**
     * Only ever set to true by this class.
     */
    public static boolean hasLevelInfo = false;
    public static ActorUtil game;
    private static boolean zooming = false;
    private static boolean initialized = false;
    private static boolean paused = false;
    /**
     * -1 means no key; handleZoomKeys reads it on every update and never clears it.
     */
    public static int pressedKey = -1;

    public static CamNode findCamNodeAt(float x, float y) {
        return findCamNodeAt(game.currentLevel, x, y);
    }

    /**
     * The first node in list order whose activation test passes wins; null when none match.
     */
    public static CamNode findCamNodeAt(GameContext gameContext, float x, float y) {
        final Position lookHere = new Position(x, y);
        CamNode node;
        for (int i = 0; i < gameContext.camNodes.size(); i++) {
            node = gameContext.camNodes.get(i);
            if (node.isActivatedBy(bounds, lookHere)) {
                return node;
            }
        }
        return null;
    }

    public static CamNode createCamNode(float[] nodeBounds, Dictionary<String, String> properties, GameContext g) {
        if (g.camNodes == null) {
            g.camNodes = new ActionQueue<>();
        }
        String name = properties.get("name");
        String attributeProperties = properties.get("attributes");
        // The attributes property has the form key=value;key=value.
        String[] attributeArray = GeometryUtils.splitString(attributeProperties, ";");
        Dictionary<String, String> attributeMap = GeometryUtils.splitPairs(attributeArray, "=");
        // The node's position comes from the first three values of nodeBounds.
        CamNode node = new CamNode(name, new Position(nodeBounds[0], nodeBounds[1], nodeBounds[2]), properties, attributeMap);
        g.camNodes.add(node);
        if (g.camNodeMap == null) {
            g.camNodeMap = new Dictionary<>();
        }
        g.camNodeMap.put(name, node);
        return node;
    }

    public static void update() {
        if (!paused) {
            handleZoomKeys();
            if (initialized) {
                updateCamNodes();
                // Taken before the node update, so lerpBounds holds the bounds as they were before
                // this frame's update.
                lerpBounds.copyFrom(bounds);
                game.cameraController.getActiveNode().update();
                if (!zooming) {
                    // The bounds centre minus half of 1280x720 gives the view's top-left corner;
                    // for example, a scaled x of 0 and width 2560 give an origin x of 640 and a
                    // zoom of 1280 / 2560 = 0.5.
                    game.viewOrigin.x = (int) (bounds.getScaledX() + bounds.getScaledWidth() / 2.0F - 640.0F);
                    game.viewOrigin.y = (int) (bounds.getScaledY() + bounds.getScaledHeight() / 2.0F - 360.0F);
                    final float scale = 1280.0F / bounds.getScaledWidth();
                    GameSettings.display.setZoom(scale);
                } else {
                    // While zooming, the view follows the object directly and the zoom is left to
                    // the keys.
                    game.viewOrigin.x = (int) (level.position.x - 640.0F);
                    game.viewOrigin.y = (int) (level.position.y - 360.0F);
                }
            } else {
                if (level == null) level = MainScreen.world.player;
                game.viewOrigin.x = (int) (level.position.x - 640.0F);
                game.viewOrigin.y = (int) (level.position.y - 360.0F);
                // Rebuilt every frame until startCamera succeeds, so findCamNodeAt has bounds to
                // test against.
                bounds = new ScaledBounds(game.viewOrigin.x, game.viewOrigin.y, 1280.0F, 720.0F);
            }
        }
    }

    public static void applyCamera(Rectangle applyTo) {
        applyTo.setFrom(bounds);
    }

    public static void setLevel(GameObject object, boolean skip) {
        level = object;
        levelInfo = game.cameraController.findEntity(object);
        if (levelInfo != null) {
            hasLevelInfo = true;
        }
        // Sets lerp to 1.0 only for the active node's update here, then restores it, so the camera
        // jumps to the new target at once; this path needs currentSettings to be set.
        if (!skip) {
            float lerpTmp = currentSettings.lerp;
            currentSettings.lerp = 1.0f;
            game.cameraController.getActiveNode().update();
            currentSettings.lerp = lerpTmp;
        }
    }

    public static void applyBounds(ScaledBounds applyTo) {
        applyTo.copyFrom(bounds);
    }

    public static void initNodeLists(ActorUtil u) {
        // Replaces both collections, discarding any nodes already registered.
        u.currentLevel.camNodes = new ActionQueue<>();
        u.currentLevel.camNodeMap = new Dictionary<>();
    }

    public static void startCamera(ActorUtil u, GameObject helper) {
        game = u;
        try {
            // Passing skip as true avoids reading currentSettings, which may not exist yet.
            setLevel(helper, true);
            CamNode camNode = findCamNodeAt(helper.position.x, helper.position.y);
            // Outside every node the first one is activated. With an empty node list, get(0)
            // throws and the catch below takes over.
            if (camNode == null) {
                camNode = game.currentLevel.camNodes.get(0);
            }
            game.cameraController.setActiveNode(camNode);
            camNode.activate(null);
            lerpBounds = bounds.copy();
        } catch (Exception e) {
            Logger.log("CAUGHT EXCEPTION");
            e.printStackTrace();
            initialized = false;
            // On failure, the camera stays uninitialized, update keeps following the object, and
            // viewRect is left untouched.
            bounds = new ScaledBounds(u.viewOrigin.x, u.viewOrigin.y, 1280.0F, 720.0F);
            return;
        }
        applyCamera(u.viewRect);
        paused = false;
        initialized = true;
    }

    public static void addCamNode(CamNode nodeMoved) {
        // Only makes the node active; it is not added to the level's node list.
        game.cameraController.setActiveNode(nodeMoved);
    }

    public static void resetNodesByName(String name) {
        ActionQueue<CamNode> activeNodes = game.currentLevel.camNodes;
        // Every node with the name is reactivated in list order, each one chained to the node made
        // active before it.
        for (int i = 0; i < activeNodes.size(); i++) {
            CamNode node = activeNodes.get(i);
            if (node.name.equals(name)) {
                game.cameraController.getActiveNode().tryRemove(node);
                node.activate(game.cameraController.getActiveNode());
                game.cameraController.setActiveNode(node);
            }
        }
    }

    public static GameObject getLevel() {
        return level;
    }

    /**
     * Copies into both bounds and lerpBounds, so the camera snaps with no interpolation; a width
     * of 1920 gives a scale of 1280 / 1920 ≈ 0.667.
     */
    public static void updateBounds(ScaledBounds newBounds) {
        bounds.copyFrom(newBounds);
        lerpBounds.copyFrom(newBounds);
        currentSettings.scale = 1280.0F / newBounds.getScaledWidth();
        game.cameraController.getActiveNode().lastScale = currentSettings.scale;
        game.viewOrigin.x = (int) (newBounds.getScaledX() + newBounds.getScaledWidth() / 2.0F - 640.0F);
        game.viewOrigin.y = (int) (newBounds.getScaledY() + newBounds.getScaledHeight() / 2.0F - 360.0F);
        final float scale = 1280.0F / newBounds.getScaledWidth();
        GameSettings.display.setZoom(scale);
    }

    public static void removeCamNode(CamNode camNode) {
        Logger.log("Removing CamNode : " + camNode.name);
        game.currentLevel.camNodes.remove(camNode);
    }

    public static void assignCamNodes(float[] position, Dictionary<String, String> properties, GameContext g) {
        String nodesString = properties.get("attributes");
        String[] nodes = GeometryUtils.splitString(nodesString, ";");
        Dictionary<String, String> nodeMap = GeometryUtils.splitPairs(nodes, "=");
        String nodeListString = nodeMap.get("belongsTo");
        // Requires a belongsTo attribute; each comma-separated name must already be registered
        // through createCamNode.
        String[] nodeList = nodeListString.split(",");
        String camAreaName = properties.get("name");
        for (String belongsTo : nodeList) {
            CamNode camNode = g.camNodeMap.get(belongsTo);
            String boundsProperty = properties.get("bounds");
            final float[] areaBounds = GeometryUtils.parseFloats(boundsProperty);
            // Area bounds are offsets from the area's position, so l, t, r and bot are absolute.
            // Only the left and right edges set the scale. For example, l=0 and r=2560 gives 0.5.
            int l = (int) (areaBounds[0] + position[0]);
            int t = (int) (areaBounds[1] + position[1]);
            int r = (int) (areaBounds[2] + position[0]);
            int bot = (int) (areaBounds[3] + position[1]);
            camNode.settings.scale = 1280.0F / (r - l);
            Logger.log(camAreaName + "Assigned to " + camNode.name);
            // Every listed node gets the same top-left position, taking z from the area's
            // position.
            camNode.settings.camPosition = new Position(l, t, position[2]);
        }
    }

    public static boolean containsPoint(float x, float y) {
        // Strict comparisons, so a point on an edge is outside.
        return bounds.left < x && bounds.right > x && bounds.top < y && bounds.bottom > y;
    }

    public static float getCenterX() {
        // Returns 0 until bounds exists.
        return bounds == null ? 0 : (bounds.left + bounds.right) / 2;
    }

    public static float getCenterY() {
        return bounds == null ? 0 : (bounds.top + bounds.bottom) / 2;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    // Debug zoom: key code 108 zooms in, 107 zooms out
    private static void handleZoomKeys() {
        if (!zoomEnabled) zooming = false;
        // Computed on every update, whether or not a key is pressed.
        zoomScale = (int) (2 / GameSettings.display.zoom);
        if (pressedKey != -1) {
            float scale = GameSettings.display.zoom;
            switch (pressedKey) {
                case 108:
                    zooming = true;
                    // Zoom changes by 1% per update for as long as pressedKey keeps the value.
                    GameSettings.display.setZoom(scale * 1.01f);
                    break;

                case 107:
                    zooming = true;
                    GameSettings.display.setZoom(scale * 0.99f);
                    break;

                default:
                    break;
            }
            // Runs for any pressed key, including ones that are not zoom keys.
            game.viewRect.setScale(GameSettings.display.zoom, GameSettings.display.zoom);
        }
    }

    private static void updateCamNodes() {
        if (game.currentLevel.camNodes != null) {
            CamNode active = game.cameraController.getActiveNode();
            // While the followed object still activates the active node, onEnter runs every frame;
            // otherwise every activating node, not just the first, is checked as a neighbour of
            // the active one.
            if (active.isActivatedBy(bounds, level.position)) {
                active.onEnter();
            } else {
                if (active.hasNeighbor) {
                    active.clearNeighbor();
                }
                for (int i = 0; i < game.currentLevel.camNodes.size(); i++) {
                    CamNode node = game.currentLevel.camNodes.get(i);
                    if (node.isActivatedBy(bounds, level.position)) {
                        node.checkNeighbor(active);
                    }
                }
            }
        }
    }
}
