/*
 * Builds a level from a text file: each block between the "=====###=====" and "=====***====="
 * marker lines becomes a key:value map, the first mapInfo block sets the level and camera bounds,
 * the first Player block yields the player, and every other block is turned into a game object and
 * filed into the lists of the shared GameContext. createEntity picks the draw layer, update layer
 * and texture loader from the entity's depth and keeps them in fields, then dispatches on the
 * block's type to a builder method. addEntityToLayers must follow each createEntity call because
 * it files the object into whatever activeLayer and updateLayer that call chose. The player object
 * is passed to addEntityToLayers just before the first entity at depth zero or more is built.
 * startLoading runs the whole sequence inline or on one background thread and reports completion
 * through its return value on later calls.
 */
package com.taltavik.gameobject;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.log.Logger;
import com.taltavik.gameplay.DisplayEntity;
import com.taltavik.gameplay.ObjectLink;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.LayeredSprite;
import com.taltavik.gameplay.MeshObject;
import com.taltavik.gameplay.MusicZone;
import com.taltavik.gameplay.ParallaxSprite;
import com.taltavik.gameplay.LevelPhysicsFactory;
import com.taltavik.gameplay.Platform;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.engine.Sprite;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.FileLineReader;
import com.taltavik.engine.LineReader;
import com.taltavik.engine.ListWrapper;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.TextFileLoader;
import com.taltavik.hazards.ElectricBeam;
import com.taltavik.hazards.FadeTransition;
import com.taltavik.hazards.InvisibleBody;
import com.taltavik.hazards.Ladder;
import com.taltavik.hazards.Laser;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.hazards.Portal;
import com.taltavik.hazards.PortalWheels;
import com.taltavik.hazards.TerrainBody;
import com.taltavik.portal.acid.AcidTrap;
import com.taltavik.gameobject.entities.chain.Chain;
import com.taltavik.gameobject.entities.pipes.Pipe;
import com.taltavik.player.state.Player;
import com.taltavik.d.switches.BaseSwitch;
import com.taltavik.d.switches.ExpressionSwitch;
import com.taltavik.d.switches.InteractableSwitch;
import com.taltavik.d.switches.ToggleSwitch;
import com.taltavik.d.switches.LeverSwitch;
import com.taltavik.d.switches.RecordingSwitch;
import com.taltavik.d.switches.SensorSwitch;
import com.taltavik.d.switches.WeightSwitch;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.scenery.BackgroundQuad;
import com.taltavik.newgameproject.scenery.LocalizedText;
import com.taltavik.newgameproject.scenery.ScrollingQuad;

import org.json.JSONException;

public class LevelLoader {
    /**
     * Subfolder below basePath that holds textures; it is part of every texture path and of the
     * keys looked up in Sprite.pathOverrides and Sprite.dimensionFiles.
     */
    private Object dataFolderName = "gameData";
    /**
     * Suffix tried by loadTexture when no .png exists for a texture name, and stripped again from
     * the name used as the cache key.
     */
    private String textureExtension = "tex";
    /**
     * Shared level state that receives every created object, list and bound; its folderPath and
     * levelFile locate the level file.
     */
    GameContext levelData;
    /**
     * Offset added to the mapInfo position in applyLevelBounds; when it is null there, it is
     * replaced by (0, 0) and also published as the level's camera start.
     */
    Position cameraOffset;
    /**
     * Holds the player that can outlive a single load and the texture cache used by loadTexture.
     */
    ActorUtil gameState;
    /**
     * Root of all texture paths, copied once from levelData.folderPath.
     */
    String basePath;
    /**
     * Becomes true once startLoading has seen the load complete; it is never cleared here, so one
     * loader instance loads only once.
     */
    private boolean loadStarted;
    /**
     * Background thread for an async load; created on the first async call and only polled
     * afterwards.
     */
    private Thread loaderThread;

    /**
     * First block whose name is Player, kept apart so the player is built before all other
     * entities.
     */
    private com.taltavik.engine.Dictionary<String, String> playerInfo;
    /**
     * First block whose type is mapInfo, consumed by applyLevelBounds instead of being created as
     * an entity.
     */
    private com.taltavik.engine.Dictionary<String, String> mapInfo;
    /**
     * Player returned by createEntity(playerInfo); createPlayerOrObject returns it again for a
     * later Player block, and createEntity inserts it into the layers.
     */
    private GameObject playerEntity;
    /**
     * Draw layer chosen from depth by the latest createEntity call; addEntityToLayers and the body
     * builders that pull a decoration out of it rely on it still matching the entity being built.
     */
    private ListWrapper<GameObject> activeLayer;
    /**
     * Update layer chosen from depth by the latest createEntity call; addEntityToLayers uses it
     * for typeId 4.
     */
    private ListWrapper<GameObject> updateLayer;
    /**
     * Set once the player has been put into the draw list, so the player case of addEntityToLayers
     * acts at most once per load.
     */
    private boolean playerCreated;


    /**
     * Only stores references and copies the folder path; nothing is read from disk until
     * startLoading runs.
     */
    public LevelLoader(GameContext levelData, Position startOffset, ActorUtil gameState, World box2dWorld) {
        this.levelData = levelData;
        cameraOffset = startOffset;
        this.gameState = gameState;
        basePath = levelData.folderPath;
        loadStarted = false;
    }

    /**
     * Builds a static collision platform. bounds holds min x, min y, max x, max y relative to
     * position, so position (10, 5) with bounds (-2, -1, 2, 1) gives left 8, bottom 4, right 12,
     * top 6. The edges are reordered against the vertices before the Platform is built, and a
     * shape that fails isSegmentClear is only logged; it is still returned.
     */
    private Platform createCollisionPoly(String name, float[] position, float[] bounds,
                                         float[][] vertices, float[][] edges, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        float[][] orderedEdges = GeometryUtils.orderEdges(vertices, edges);
        float left = position[0] + bounds[0];
        float bottom = position[1] + bounds[1];
        float right = position[0] + bounds[2];
        float top = position[1] + bounds[3];
        Platform platform = new Platform(name, position, orderedEdges, left, right, bottom, top, entityAttributes, levelData);
        boolean valid = GeometryUtils.isSegmentClear(platform, 15);
        if (!valid) {
            Logger.log("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        return platform;
    }


    /**
     * Builds a flat image entity. Names containing gradientbackground (any case) give a
     * BackgroundQuad, names containing linearmotionbackground give a ScrollingQuad, and all others
     * give a ParallaxSprite; only that last kind honours showWhen and hideWhen, returning null
     * when the GamePrefs key is missing or present respectively. createFreeBody turns such a null
     * into an InvisibleBody.
     */
    private DisplayEntity createDecorationSprite(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes, ResourceLoader loader) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] rotation = GeometryUtils.parseFloats(attributes.get("rotation"));
        float[] scale = GeometryUtils.parseFloats(attributes.get("scale"));
        float pixelSize = 1;

            // These global Sprite settings are switched on only around the single texture load
            // below and reset straight after it, so they must stay paired with the resetState
            // call.
            Sprite.pixelSnap = true;
            Sprite.defaultScale = pixelSize;

            Sprite sprite = loadTexture(attributes.get("texture"), loader);
            // The scale array is corrected in place when a recorded real size differs from the
            // loaded texture; see scaleByTextureSize.
            scale = scaleByTextureSize(attributes.get("texture"), sprite, scale);
            Sprite.resetState();

        float[] tintColor;
        if (entityAttributes != null && entityAttributes.get("tintColor") != null) {
            tintColor = GeometryUtils.parseFloats(entityAttributes.get("tintColor"));
        } else {
            tintColor = new float[]{1, 1, 1, 1}; // means no tint
        }

            DisplayEntity dec;

            // The background kinds are chosen by case-insensitive substring of the name, before
            // any showWhen or hideWhen test is made.
            if (name.toLowerCase().contains("gradientbackground")) {
                // A second loadTexture call for the same name, which first consults
                // gameState.textureCache.
                dec = new BackgroundQuad(name, loadTexture(attributes.get("texture"), loader), tintColor);
            } else {
                if (name.toLowerCase().contains("linearmotionbackground")) {
                    // loadTextureOrFile with true always builds a new Sprite from the .png path,
                    // skipping the cache and the path overrides.
                    dec = new ScrollingQuad(name, position,
                            loadTextureOrFile(attributes.get("texture"), true), tintColor, -0.0001f, 0);
                }
                else {
                    // A sprite without an attributes line gets an empty map.
                    if (entityAttributes == null) {
                        entityAttributes = new com.taltavik.engine.Dictionary<String, String>();
                    }
                    if (entityAttributes.containsKey("showWhen")) {
                        // The value of showWhen is a GamePrefs key; the sprite is built only if
                        // some string is stored under it.
                        String localizationId = entityAttributes.get("showWhen");
                        if (GamePrefs.getString(localizationId, null) == null) {
                            Logger.log(name + " not initializing because storage doesn't have the key " + localizationId);
                            return null;
                        }
                    }
                    if (entityAttributes.containsKey("hideWhen")) {
                        String localizationId = entityAttributes.get("hideWhen");
                        if (GamePrefs.getString(localizationId, null) != null) {
                            Logger.log(name + " not initializing because storage have the key " + localizationId);
                            return null;
                        }
                    }
                    // Bounds are centred on the position: a 64 by 32 sprite gives (-32, -16, 32,
                    // 16). Only the z component of rotation is passed on.
                    float[] bounds = {-sprite.getWidth() / 2, -sprite.getHeight() / 2, sprite.getWidth() / 2, sprite.getHeight() / 2};
                    dec = new ParallaxSprite(name, sprite, position, bounds, rotation[2], scale, tintColor, entityAttributes);
                }
            }
            return dec;
    }

    /**
     * Turns one attribute block into a game object, or null. It shifts the position with
     * ActorUtil.adjustX and adjustY, chooses layers and loader from the z depth, parses the
     * optional attributes line, dispatches on the upper-cased type, and finally attaches a follow
     * link. Exceptions other than those caught for COLLIDER and SWITCH reach the caller.
     */
    private GameObject createEntity(com.taltavik.engine.Dictionary<String, String> attributes) {
        GameObject gameObj = null;
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        position[0] = ActorUtil.adjustX(position[0], levelData);
        position[1] = ActorUtil.adjustY(position[1], levelData);
        // The adjusted position is written back into the attributes. This is because factories
        // such as LevelPhysicsFactory receive the attribute map and re-parse the position.
        attributes.put("position", "(" + position[0] + ", " + position[1] + ", " + position[2] + ")");
        // depth selects the draw layer and the texture loader
        if (position[2] < -1.0f) {
            // z below -1 selects the back layer and loader; z equal to -1 falls into the middle
            // branch.
            activeLayer = levelData.backLayer;
            levelData.loader = Sprite.backLoader;
        }
        else if (position[2] < 19.0f) {
            activeLayer = levelData.middleLayer;
            levelData.loader = Sprite.middleLoader;
        }
        else {
            activeLayer = levelData.frontLayer;
            levelData.loader = Sprite.frontLoader;
        }
        // Update layers split at 0, not at the draw thresholds: z = -0.5 gives the middle draw
        // layer but the back update layer.
        if (position[2] < 0.0f) {
            updateLayer = levelData.backUpdateLayer;
        }
        else {
            // the player goes in before the first entity at non-negative depth
            if (playerEntity != null && !playerCreated) {
                // playerCreated is set by this call, so later entities at non-negative depth skip
                // the insertion.
                addEntityToLayers(playerEntity);
            }
            updateLayer = levelData.frontUpdateLayer;
        }
        // Type matching is case-insensitive after trimming; a block without a type throws here and
        // startLoading's catch skips it.
        String type = attributes.get("type").trim().toUpperCase();
        com.taltavik.engine.Dictionary<String, String> entityAttributes;
        if (attributes.containsKey("attributes")) {
            // The attributes line is split on ; into entries and each entry on = into key and
            // value, so "a=1;b=2" gives keys a and b.
            entityAttributes = GeometryUtils.splitPairs(GeometryUtils.splitString(attributes.get("attributes"), ";"), "=");
        }
        else {
            entityAttributes = null;
        }
        // Exact types are compared before the prefix checks; a type matching none of them falls
        // through to createGameObjectBySubType, which needs an entitySubType attribute.
        if (type.equals("DECORATIONPOLYGON")) {
            gameObj = createDecorationPolygon(attributes, entityAttributes, levelData.loader);
        }
        else if (type.equals("STATICLIGHT")) {
            gameObj = createStaticMesh(attributes, entityAttributes);
        }
        else if (type.equals("DECORATIONIMAGE")) {
            gameObj = createDecorationSprite(attributes, entityAttributes, levelData.loader);
        }
        else if (type.equals("COLLIDER")) {
            try {
                // A collider that fails to build is printed and yields null, so only that block is
                // lost.
                gameObj = createCollider(attributes, entityAttributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (type.equals("GAMEOBJECT")) {
            gameObj = createPlayerOrObject(attributes, entityAttributes);
        }
        else if (type.equals("CAMNODE")) {
            gameObj = createCamNode(attributes, entityAttributes);
        }
        else if (type.equals("CAMRECT")) {
            gameObj = createCamRect(attributes, entityAttributes);
        }
        else if (type.startsWith("PHYSICS")) {
            gameObj = createPhysics(attributes, entityAttributes);
        }
        else if (type.startsWith("SWITCH")) {
            try {
                // Only JSONException is caught here; a non-digit in typeID throws
                // NumberFormatException, which reaches startLoading's per-entity catch instead.
                gameObj = createSwitch(attributes, entityAttributes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (type.startsWith("CINEMATICNODE")) {
            gameObj = createCinematic(attributes, entityAttributes);
        }
        else if (type.startsWith("DECORATIONTEXT")) {
            gameObj = createTextEntity(attributes, entityAttributes);
        }
        else {
            gameObj = createGameObjectBySubType(attributes, entityAttributes);
        }
        // "follow" = target name, then T to keep the position offset and R/r for the rotation offset
        if (gameObj != null && entityAttributes != null && entityAttributes.containsKey("follow")) {
            // Example: "Door,T,r" follows Door, keeps the current position gap and stores the
            // rotation difference plus this object's own position.
            String[] follow = entityAttributes.get("follow").split(",");
            // The target is resolved now, at creation time, through levelData.findObject.
            GameObject target = levelData.findObject(follow[0]);
            ObjectLink link = new ObjectLink(target);
            for (int i = 1; i < follow.length; i++) {
                if (follow[i].equals("T")) {
                    // The offset is follower minus target: a follower at (12, 4) with its target
                    // at (10, 3) gives (2, 1).
                    link.positionOffset = new Position(gameObj.position.x - target.position.x, gameObj.position.y - target.position.y);
                }
                else if (follow[i].equalsIgnoreCase("R")) {
                    // The rotation difference is kept in the z component; x and y stay 0 unless
                    // the lowercase form is used.
                    link.rotationOffset = new Position(0.0f, 0.0f, gameObj.rotation - target.rotation);
                    if (follow[i].equals("r")) {
                        link.rotationOffset.x = gameObj.position.x;
                        link.rotationOffset.y = gameObj.position.y;
                    }
                }
            }
            // Set before the object is returned, so addEntityToLayers sees parentLink and can
            // append the follower to the end of the draw list.
            gameObj.parentLink = link;
        }
        return gameObj;
    }

    /**
     * Builds localized text; the scale attribute is parsed and passed as the second constructor
     * argument, ahead of position and bounds.
     */
    private GameObject createTextEntity(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] rotation = GeometryUtils.parseFloats(attributes.get("scale"));
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new LocalizedText(name, rotation, position, bounds, entityAttributes, levelData);
    }


    /**
     * Reads levelName/levelFile and returns one map per block. Lines are skipped until one trims
     * to the start marker; every following line up to the end marker is one "key: value" field.
     * The first mapInfo block and the first block named Player go into fields instead of the
     * returned queue, so later duplicates are queued as ordinary entities. Any exception, such as
     * a block of more than 100 lines or a file ending inside a block, is printed and the blocks
     * read before it are returned.
     */
    private com.taltavik.engine.ActionQueue<com.taltavik.engine.Dictionary<String, String>> readLevelEntries(String levelName, String levelFile) {
        com.taltavik.engine.ActionQueue<com.taltavik.engine.Dictionary<String, String>> entityAttrList;
        entityAttrList = new com.taltavik.engine.ActionQueue<com.taltavik.engine.Dictionary<String, String>>();
        try {
            LineReader lr = new FileLineReader(levelName + "/" + levelFile);
            String temp;
            while (true) {
                temp = lr.readLine();

                if (temp == null) {
                    break;
                }

                if (temp.trim().equals("")) {
                    continue;
                }
                if (!temp.trim().equals("=====###=====")) {
                    continue;
                }

                // Fixed buffer: a block may hold at most 100 field lines.
                String[] attributeLines = new String[100];
                String attributeLine;
                int m = 0;
                while (true) {
                    attributeLine = lr.readLine();
                    if (attributeLine.trim().equals("=====***=====")) {
                        break;
                    }
                    attributeLines[m] = attributeLine;
                    m++;

                }
                // Trimmed to the real count m so splitPairs sees no null entries.
                String[] fields = new String[m];
                System.arraycopy(attributeLines, 0, fields, 0, m);
                // Each field line is split at : into key and value.
                com.taltavik.engine.Dictionary<String, String> attributesMap = GeometryUtils.splitPairs(fields, ":");
                // getOrDefault with an empty string keeps blocks without a type or name from
                // matching either special case.
                if (mapInfo == null && attributesMap.getOrDefault("type", "").equals("mapInfo")) {
                    mapInfo = attributesMap;
                }
                else if (playerInfo == null && attributesMap.getOrDefault("name", "").equals("Player")) {
                    playerInfo = attributesMap;
                }
                else {
                    entityAttrList.add(attributesMap);
                }
            }

            lr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityAttrList;
    }

    /**
     * Files an object into the GameContext lists by its typeId, using the layers chosen by the
     * preceding createEntity call. Ids with no case are stored nowhere, except that a follower
     * still gets its draw-list entry at the end.
     */
    private void addEntityToLayers(GameObject gameObj) {

            switch (gameObj.typeId) {
                // The player case: gameState.player, not gameObj, goes into drawList, and
                // playerIndex records how many entries the active layer held at that moment. The
                // player itself is never added to activeLayer.
                case 1:
                    if (!playerCreated) {
                        gameState.player.level = gameState;
                        gameObj.isDead = true;
                        gameObj.isPaused = true;
                        levelData.drawList.add(gameState.player);
                        levelData.playerIndex = activeLayer.size();
                        playerCreated = true;
                    }
                    break;
                // Types 2 and 3 are drawn only through the active layer, not the draw list.
                case 2:
                case 3:
                    activeLayer.add(gameObj);
                    break;
                // Type 4 goes only into the depth-selected update layer.
                case 4:
                    updateLayer.add(gameObj);
                    break;
                case 5:
                    levelData.platforms.add( (Platform)gameObj);
                    break;
                case 6:
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    break;
                case 7:
                    // Every switch goes into switches and drawList; recording switches go to their
                    // own list instead of the active layer.
                    BaseSwitch obj1 = (BaseSwitch) gameObj;
                    levelData.switches.add(obj1);
                    levelData.drawList.add(gameObj);
                    if (gameObj instanceof RecordingSwitch) {
                        levelData.recordingSwitches.add((RecordingSwitch) gameObj);
                    }
                    else {
                        activeLayer.add(gameObj);
                    }

                    // Toggle and lever switches are also stepped as physics bodies, which relies
                    // on both being PhysicsEntity.
                    if (gameObj instanceof ToggleSwitch || gameObj instanceof LeverSwitch) {
                        levelData.physicsBodies.add((PhysicsEntity) gameObj);
                    }

                    // A checkpoint of -999 is not indexed; any other value maps to this switch in
                    // switchesById.
                    if (obj1.checkpoint != -999) {
                        levelData.switchesById.put(obj1.checkpoint, obj1);
                    }

                    break;
                case 8:
                    // Add to entity list and also physics object
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    gameObj.isDead = true;
                    if ( (gameObj instanceof TerrainBody)) {
                        TerrainBody terrainBody = (TerrainBody) gameObj;
                        // Only one-way or one-sided terrain bodies are paused and stepped as
                        // physics bodies; other terrain bodies are just drawn.
                        if ( (terrainBody.oneWay) || (terrainBody.oneSided)) {
                            gameObj.isPaused = true;
                            levelData.physicsBodies.add((PhysicsEntity) gameObj);
                        }

                    }
                    break;
                case 9:
                    levelData.cinematicManager.add((Cinematic) gameObj);
                    break;
                case 10:
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    if ( (gameObj instanceof LiftPlatform)) {
                        LiftPlatform lp = (LiftPlatform) gameObj;
                        // Only one-sided lift platforms are also registered as physics bodies.
                        if (lp.oneSided) {
                            levelData.physicsBodies.add(lp);
                        }
                    }
                    break;
                case 11:
                    activeLayer.add(gameObj);
                    levelData.physicsBodies.add( (PhysicsEntity) gameObj);
                    break;
                case 12:
                    // Portals are kept in their own list and are also drawn.
                    levelData.portals.add( (Portal) gameObj);
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    break;
                case 13:
                    // Pipes go only to the pipe list and are not placed in any layer here.
                    levelData.pipes.add( (Pipe) gameObj);
                    break;
                case 14:
                case 15:
                case 18:
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    break;
                case 17:
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    break;
                case 19:
                    // No break: triggers fall through and are also drawn and placed in the active
                    // layer like types 20, 21 and 24.
                    levelData.triggers.add((PlayerTrigger) gameObj);
                case 20:
                case 21:
                case 24:
                    levelData.drawList.add(gameObj);
                    activeLayer.add(gameObj);
                    break;
                case 22:
                    activeLayer.add(gameObj);
                    levelData.drawList.add(gameObj);
                    break;
                case 23:
                    // Type 23 is drawn from drawList only, never placed in a layer.
                    levelData.drawList.add(gameObj);
                    break;
                case 25: {
                    activeLayer.add(gameObj);
                    break;
                }
                default:
                    break;

            }

        // following entities must be drawn after the entity they follow
        if (gameObj.parentLink != null) {
            // If a case above already appended the follower it is last and is skipped; types that
            // never touch drawList, such as 2, 3, 4 or 25, get their only draw-list entry here.
            if (levelData.drawList.get(levelData.drawList.size() - 1) != gameObj) {
                levelData.drawList.add(gameObj);
            }
        }

    }


    /**
     * Has an empty body, so the progress messages startLoading passes here are dropped.
     */
    static void log(String t) {
    }


    /**
     * Looks up the recorded "width:height" of the texture in Sprite.dimensionFiles and, only when
     * both differ from the loaded sprite, multiplies the scale by the ratios in place. Example: a
     * recorded 512:256 with a loaded 256 by 128 sprite turns scale (1, 1) into (2, 2); if only the
     * width differed, scale would be unchanged. The same array is returned.
     */
    private float[] scaleByTextureSize(String textureName, Sprite texture, float[] scale) {
        if (Sprite.dimensionFiles.containsKey(basePath + "/" + dataFolderName + "/" + textureName)) {
            String[] realDim = Sprite.dimensionFiles.get(basePath + "/" + dataFolderName + "/" + textureName).split(":");
            int realWidth = Integer.parseInt(realDim[0]);
            int realHeight = Integer.parseInt(realDim[1]);
            if (realWidth != texture.getWidth() && (realHeight != texture.getHeight())) {
                scale[0] *= (float) realWidth / texture.getWidth();
                scale[1] *= (float) realHeight / texture.getHeight();
            }
        }
        return scale;
    }

    /**
     * Builds a textured mesh from one or more shapes. A vertices value starting with [ holds
     * several shapes separated by "],[", each a list of points separated by "),("; otherwise it is
     * one shape. uvs, textures and tints are read per shape, and the shapes are then sorted by
     * depth before the MeshObject is built.
     */
    private MeshObject createDecorationPolygon(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes, ResourceLoader loader) {

        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        float[][][] vertices;
        if (attributes.get("vertices").startsWith("[")) {
            String[] perListVertices = GeometryUtils.splitString(attributes.get("vertices"), "],[");
            vertices = new float[perListVertices.length][][];
            for (int i = 0; i < perListVertices.length; ++i) {
                vertices[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(perListVertices[i], "),("));
            }
        }
        else {
            vertices = new float[1][][];
            vertices[0] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        }
        int[][] triangles;
        if (attributes.get("vertices").startsWith("[")) {
            // The triangle indices form one flat list; each shape takes as many indices as it has
            // vertices, so shapes with 4 and 3 vertices take entries 0 to 3 and 4 to 6.
            triangles = new int[vertices.length][];
            int[] bigTriArray = GeometryUtils.parseInts(GeometryUtils.splitString(attributes.get("triangles"), ","));
            int start = 0;
            for (int i = 0; i < vertices.length; ++i) {
                triangles[i] = new int[vertices[i].length];
                for (int k = 0; k < triangles[i].length; ++k) {
                    triangles[i][k] = bigTriArray[start + k];
                }
                start += triangles[i].length;
            }
        }
        else {
            triangles = new int[1][];
            triangles[0] = GeometryUtils.parseInts(GeometryUtils.splitString(attributes.get("triangles"), ","));
        }
        float[][][] uvs;
        // uvs are split on their own leading [, independent of the vertices check above.
        if (attributes.get("uvs").startsWith("[")) {
            String[] perListUVs = GeometryUtils.splitString(attributes.get("uvs"), "],[");
            uvs = new float[perListUVs.length][][];
            for (int i = 0; i < perListUVs.length; ++i) {
                uvs[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(perListUVs[i], "),("));
            }
        }
        else {
            uvs = new float[1][][];
            uvs[0] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("uvs"), "),("));
        }

        Sprite[] textures;
        // A comma in texture means one texture name per shape, in shape order; otherwise the
        // single texture is shared by every shape.
        if (attributes.get("texture").contains(",")) {
            String[] perShapeTexture = attributes.get("texture").split(",");
            textures = new Sprite[perShapeTexture.length];
            for (int i = 0; i < perShapeTexture.length; ++i) {
                textures[i] = loadTexture(perShapeTexture[i], loader);
            }
        }
        else {
            Sprite globalTexture = loadTexture(attributes.get("texture"), loader);
            textures = new Sprite[vertices.length];
            for (int i = 0; i < textures.length; ++i) {
                textures[i] = globalTexture;
            }
        }
        // Each shape starts white, meaning no tint.
        float[][] tints = new float[vertices.length][];
        for (int i = 0; i < textures.length; ++i) {
            tints[i] = new float[]{1, 1, 1, 1};
        }
        if (entityAttributes != null) {
            if (entityAttributes.get("tintColor") != null) {

                // A bracketed tintColor gives one tint per shape; a plain one is parsed and
                // applied to every shape.
                if (entityAttributes.get("tintColor").startsWith("[")) {
                    String[] perShapeTint = GeometryUtils.splitString(entityAttributes.get("tintColor"), "],[");
                    tints = new float[perShapeTint.length][];
                    for (int i = 0; i < perShapeTint.length; ++i) {
                        tints[i] = GeometryUtils.parseFloats(perShapeTint[i]);
                    }
                }
                else {
                    tints = new float[vertices.length][];
                    for (int i = 0; i < textures.length; ++i) {
                        tints[i] = GeometryUtils.parseFloats(entityAttributes.get("tintColor"));
                    }
                }
            }
        }

        // Shapes are ordered by ascending z of their first vertex, swapping vertices, uvs,
        // triangles, textures and tints together so each index keeps describing one shape.
        // First-vertex z values 5, 2, 8 end as 2, 5, 8.
        if (vertices.length > 1) {
            for (int i = 0; i < vertices.length - 1; ++i) {
                for (int j = i + 1; j < vertices.length; ++j) {
                    if (vertices[i][0][2] > vertices[j][0][2]) {
                        float[][] tempf;
                        tempf = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = tempf;
                        tempf = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = tempf;
                        int[] temp1 = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = temp1;
                        Sprite temp2 = textures[i];
                        textures[i] = textures[j];
                        textures[j] = temp2;
                        float[] temp3 = tints[i];
                        tints[i] = tints[j];
                        tints[j] = temp3;
                    }
                }
            }
        }

        // A polygon without an attributes line gets an empty map.
        if (entityAttributes == null) {
            entityAttributes = new com.taltavik.engine.Dictionary<String, String>();
        }
        MeshObject meshObject = new MeshObject(name, position, bounds, vertices, triangles, uvs, textures, entityAttributes, tints);
        if (entityAttributes != null) {
            if(entityAttributes.get("subType") != null) {
                if (entityAttributes.get("subType").equalsIgnoreCase("moving")) {
                }
            }
        }
        return meshObject;
    }



    /**
     * Builds a cinematic node; its attributes line is passed through unparsed.
     */
    private GameObject createCinematic(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new Cinematic(name, position, bounds, entityAttributes, levelData);
    }

    /**
     * Sets level and camera bounds from the mapInfo block and does nothing when it is null. The
     * level rectangle is the vertex bounding box moved by the block position plus cameraOffset:
     * vertices (0,0), (100,0), (100,50), (0,50) at position (10, 20) with no offset give origin
     * (10, 20) and size 100 by 50. The camera rectangle has the level's scaled size and starts at
     * cameraOffset, or at (0, 0) when there was none.
     */
    private void applyLevelBounds(com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        if (entityAttributes != null) {
            String name = entityAttributes.get("name");
            float[] position = GeometryUtils.parseFloats(entityAttributes.get("position"));
            float[][] vertices = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(entityAttributes.get("vertices"), "),("));
            com.taltavik.engine.Dictionary<String, String> other = GeometryUtils.splitPairs(GeometryUtils.splitString(entityAttributes.get("attributes"), ";"), "=");
            // One pass per axis finds the minimum and maximum; at least one vertex is required.
            float minX = vertices[0][0];
            float maxX = vertices[0][0];
            for (int i = 1; i < vertices.length; ++i) {
                if (vertices[i][0] < minX) {
                    minX = vertices[i][0];
                }
                if (vertices[i][0] > maxX) {
                    maxX = vertices[i][0];
                }
            }

            float minY = vertices[0][1];
            float maxY = vertices[0][1];
            for (int i = 1; i < vertices.length; ++i) {
                if (vertices[i][1] < minY) {
                    minY = vertices[i][1];
                }
                if (vertices[i][1] > maxY) {
                    maxY = vertices[i][1];
                }
            }
            if (cameraOffset != null) {
                position[0] += cameraOffset.x;
                position[1] += cameraOffset.y;
            }
            levelData.levelBounds = new ScaledBounds(position[0] + minX, position[1] + minY,
                    (maxX - minX), (maxY - minY));
            // With no offset, the origin (0, 0) becomes cameraOffset and is published as the
            // level's camera start.
            if (cameraOffset == null) {
                levelData.cameraBounds = new ScaledBounds(0, 0, levelData.levelBounds.getScaledWidth(),
                        levelData.levelBounds.getScaledHeight());
                cameraOffset = new Position(0, 0);
                levelData.cameraStart = cameraOffset;
            }
            else {
                levelData.cameraBounds = new ScaledBounds(cameraOffset.x, cameraOffset.y,
                        levelData.levelBounds.getScaledWidth(), levelData.levelBounds.getScaledHeight());

            }

        }
    }

    /**
     * Builds one of seven switch kinds from a digit of typeID; entityAttributes must be present
     * and typeID must have at least three characters.
     */
    private BaseSwitch createSwitch(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) throws JSONException {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        BaseSwitch sw = null;
        // The switch kind is the single digit at index 2 of typeID. For example, "xx3" gives an
        // ToggleSwitch. A digit outside 0-6 returns null.
        int type = Integer.parseInt(entityAttributes.get("typeID").charAt(2) + "");
        switch (type) {
            case 0:
                sw = new SensorSwitch(name, position, bounds, entityAttributes, levelData);
                break;
            case 1:
                sw = new LeverSwitch(name, position, bounds, entityAttributes, levelData);
                break;
            case 2:
                sw = new WeightSwitch(name, position, bounds, entityAttributes, levelData);
                break;
            case 3:
                sw = new ToggleSwitch(name, position, bounds, entityAttributes, levelData);
                break;
            case 4:
                sw = new RecordingSwitch(name, position, bounds, entityAttributes, levelData);
                break;
            case 5:
                sw = new ExpressionSwitch(name, position, bounds, entityAttributes, levelData);
                break;
            case 6:
                sw = new InteractableSwitch(name, position, bounds, entityAttributes, levelData);
                break;
        }

        return sw;
    }

    /**
     * The body or joint is registered by LevelPhysicsFactory. Null is always returned, so nothing is
     * added to the layers here.
     */
    private GameObject createPhysics(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        Logger.logCode("createPhysicsObject " + attributes.get("name"), (short) 1);
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = null;
        if (attributes.containsKey("bounds")) {
            bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        }
        // The type is compared with its original case here, while createEntity matched it
        // upper-cased, so a type written as "PHYSICSBODY" reaches this method yet builds nothing.
        String constantId = attributes.get("type").trim();
        try {
            if (constantId.equals("physicsBody")) {
                // position is already adjusted here; createEntity wrote it back into attributes,
                // which the factory also receives.
                LevelPhysicsFactory.createBody(levelData, name, position, entityAttributes, attributes);

            }
            else if (constantId.equals("physicsJoint")) {
                LevelPhysicsFactory.createJoint(levelData, name, position, entityAttributes, attributes);
            }
        } catch (Exception e) {
            // Factory failures are printed so one bad body does not stop the load.
            e.printStackTrace();
        }
        return null;

    }

    private GameObject createCamRect(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        // Camera rectangles are handed to CameraManager with the raw attribute map and never
        // become game objects.
        CameraManager.assignCamNodes(GeometryUtils.parseFloats(attributes.get("position")), attributes, levelData);
        return null;
    }

    /**
     * Picks a builder by the case-sensitive entitySubType value; an unrecognised subtype returns
     * null, which startLoading logs as a null entity. entityAttributes must be present because the
     * subtype is read from it.
     */
    private GameObject createGameObjectBySubType(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        GameObject gameObject = null;
        String entitySubType = entityAttributes.get("entitySubType");
        if (entitySubType.equals("chain")) {
            gameObject = createChain(attributes, entityAttributes);
        }
        else if (entitySubType.equals("ladder")) {
            gameObject = createLadder(attributes, entityAttributes);
        }
        else if (entitySubType.equals("freeBody")) {
            gameObject = createFreeBody(attributes, entityAttributes);
        }
        else if (entitySubType.equals("animatedBody")) {
            gameObject = createAnimatedBody(attributes, entityAttributes);
        }
        else if (entitySubType.equals("portal")) {
            gameObject = createPortal(attributes, entityAttributes);
        }
        else if (entitySubType.equals("pipe")) {
            gameObject = createPipe(attributes, entityAttributes);
        }
        else if (entitySubType.equals("laser")) {
            gameObject = createLaser(attributes, entityAttributes);
        }
        else if (entitySubType.equals("electricBeam")) {
            gameObject = createElectricBeam(attributes, entityAttributes);
        }
        else if (entitySubType.equals("acid")) {
            gameObject = createAcid(attributes, entityAttributes);
        }
        else if (entitySubType.equals("forceField")) {
            gameObject = createForceField(attributes, entityAttributes);
        }
        else if (entitySubType.equals("redLightArea")) {
            gameObject = createRedLightArea(attributes, entityAttributes);
        }
        else if (entitySubType.equals("yellowLightArea")) {
            gameObject = createYellowLightArea(attributes, entityAttributes);
        }
        else if (entitySubType.equals("greyLightArea")) {
            gameObject = createGreyLightArea(attributes, entityAttributes);
        }
        else if (entitySubType.equals("soundObject")) {
            gameObject = createSoundObject(attributes, entityAttributes);
        }else if (entitySubType.equals("ambiance")) {
            gameObject = createAmbiance(attributes, entityAttributes);
        }
        return gameObject;
    }

    /**
     * The area builders from here on share one shape: name, position and bounds straight from the
     * block, with no layer handling of their own.
     */
    private MusicZone createAmbiance(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new MusicZone(name, position, bounds, entityAttributes, levelData);
    }

    private SoundZone createSoundObject(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new SoundZone(name, position, bounds, entityAttributes, levelData);
    }

    private GreyLightArea createGreyLightArea(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new GreyLightArea(name, position, bounds, levelData, entityAttributes);
    }

    /**
     * The attributes line is not passed on; only name, position and bounds reach the trigger.
     */
    private PlayerTrigger createRedLightArea(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new PlayerTrigger(name, position, bounds, levelData);
    }

    /**
     * As with the red area, the attributes line is not passed on.
     */
    private StaticBox createYellowLightArea(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new StaticBox(name, position, bounds, levelData);
    }

    /**
     * Beam builders need exactly two vertices, the start and end points; any other count throws,
     * and startLoading's catch then skips the block. Only x and y of the position are kept.
     */
    private ElectricBeam createElectricBeam(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[][] vertices = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        if (vertices.length != 2) {
            throw new RuntimeException(name + " should have only 2 vertices");
        }
        Position pos = new Position(position[0], position[1]);
        Position start = new Position(vertices[0][0], vertices[0][1]);
        Position end = new Position(vertices[1][0], vertices[1][1]);
        ElectricBeam b = new ElectricBeam(name, pos, start, end, entityAttributes, levelData);
        return b;
    }

    /**
     * Same two-vertex rule as createElectricBeam.
     */
    private AcidTrap createAcid(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[][] vertices = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        if (vertices.length != 2) {
            throw new RuntimeException(name + " should have only 2 vertices");
        }
        Position pos = new Position(position[0], position[1]);
        Position start = new Position(vertices[0][0], vertices[0][1]);
        Position end = new Position(vertices[1][0], vertices[1][1]);
        AcidTrap b = new AcidTrap(name, pos, start, end, entityAttributes, levelData);
        return b;
    }

    private ForceZone createForceField(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        return new ForceZone(name, position, bounds, entityAttributes, levelData);
    }

    /**
     * Same two-vertex rule as createElectricBeam.
     */
    private Laser createLaser(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[][] vertices = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        if (vertices.length != 2) {
            throw new RuntimeException(name + " should have only 2 vertices");
        }
        Position pos = new Position(position[0], position[1]);
        Position start = new Position(vertices[0][0], vertices[0][1]);
        Position end = new Position(vertices[1][0], vertices[1][1]);
        Laser b = new Laser(name, pos, start, end, entityAttributes, levelData);
        return b;
    }

    /**
     * The pipe receives the raw attribute map as well as the parsed attributes line, and no level
     * data.
     */
    private Pipe createPipe(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        Pipe b = new Pipe(name, position, attributes, entityAttributes);
        return b;
    }

    /**
     * Only an entry named exactly theEnd becomes a FadeTransition; every other portal entry is a
     * Portal.
     */
    private GameObject createPortal(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        GameObject portal;
        if (name.equals("theEnd")) {
            portal = new FadeTransition(name, position, bounds, entityAttributes, levelData);
        }
        else {
            portal = new Portal(name, position, bounds, entityAttributes, levelData);
        }
        return portal;
    }

    /**
     * Tint channels in the 0 to 1 range become 0 to 255 integers by truncation, so 0.5 gives 127
     * and the default white gives 255 for every channel.
     */
    private GameObject createLadder(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        GameObject gameObject = null;
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        {

            float[] tintColor;
            if (entityAttributes != null && entityAttributes.get("tintColor") != null) {
                tintColor = GeometryUtils.parseFloats(entityAttributes.get("tintColor"));
            }
            else {
                tintColor = new float[]{1, 1, 1, 1}; // means no tint
            }
            int[] color = new int[]{(int) (tintColor[0] * 255), (int) (tintColor[1] * 255), (int) (tintColor[2] * 255), (int) (tintColor[3] * 255)};

            // A failing Ladder constructor yields null rather than stopping the load.
            try {
                gameObject = new Ladder(name, position, bounds, color);
            } catch (Exception e) {
                e.printStackTrace();
                gameObject = null;
            }

        }
        return gameObject;
    }

    /**
     * Builds a kinematic body with an optional mesh visual; type is forced to kinematic before the
     * factory reads the attributes. A decoration attribute names a mesh built earlier, the literal
     * "null" means no visual, and without it a mesh is built from this block's own geometry. A
     * block with no attributes line throws inside the try and gives null.
     */
    private GameObject createAnimatedBody(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        InvisibleFreeBody animatedBody;
        try {
            entityAttributes.put("type", "kinematic");
            Body body = LevelPhysicsFactory.createBody(levelData, name, position, entityAttributes, attributes);
            MeshObject visual;
            if (entityAttributes.containsKey("decoration")) {
                String animName = entityAttributes.get("decoration");
                if (animName.equals("null")) {
                    visual = null;
                }
                else {
                    visual = (MeshObject) levelData.findObject(animName);
                    // The mesh is removed from the active layer chosen for this block, which is
                    // the mesh's own layer only when both sit in the same depth band.
                    activeLayer.remove(visual);
                    levelData.drawList.remove(visual);
                }
            }
            else {
                visual = createDecorationPolygon(attributes, entityAttributes, levelData.loader);
            }
            boolean canClimb = entityAttributes.containsKey("isBox") || entityAttributes.containsKey("canClimb");
            // No visual gives an invisible body; any visual gives a LiftPlatform whose climb flag
            // comes from isBox or canClimb and whose sound defaults to door.
            if (visual == null) {
                animatedBody = new InvisibleFreeBody(name, position, body, entityAttributes);
            }
            else {
                animatedBody = new LiftPlatform(name, position, body, visual, canClimb, entityAttributes.getOrDefault("sound", "door"), entityAttributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            animatedBody = null;
        }
        return animatedBody;
    }

    /**
     * Builds a dynamic body with a visual. isBox sets both pushable and climbable, while
     * canPushPull and canClimb set one each. awake is forced to true, and the body gets the name
     * plus __body while the game object keeps the plain name.
     */
    private GameObject createFreeBody(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        GameObject gameObject = null;
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        boolean isPushable = false;
        boolean canClimb = false;
        if (entityAttributes.containsKey("isBox") || entityAttributes.containsKey("canPushPull")) {
            isPushable = true;
        }
        if (entityAttributes.containsKey("isBox") || entityAttributes.containsKey("canClimb")) {
            canClimb = true;
        }
        try {
            entityAttributes.put("awake", "true");
            Body body = LevelPhysicsFactory.createBody(levelData, name + "__body", position, entityAttributes, attributes);

            DisplayEntity visual = null;

            // Visual source, in order: a named existing mesh, none for the literal "null", a mesh
            // from this block's geometry when triangulate is set, otherwise a sprite.
            if (entityAttributes.containsKey("decoration")) {
                String animName = entityAttributes.get("decoration");
                if (animName.equals("null")) {
                    visual = null;
                }
                else {

                    // The named decoration must be a MeshObject; it is also removed from the
                    // active layer, the draw list and the name index.
                    MeshObject animatedObject = (MeshObject) levelData.findObject(animName);
                    visual = animatedObject;
                    activeLayer.remove(animatedObject);
                    levelData.drawList.remove(animatedObject);
                    levelData.entitiesByName.remove(animName);
                }
            }
            else if (entityAttributes.containsKey("triangulate")) {
                visual = createDecorationPolygon(attributes, entityAttributes, levelData.loader);
            }
            else {
                // createDecorationSprite can return null under showWhen or hideWhen, which yields
                // an InvisibleBody below.
                visual = createDecorationSprite(attributes, entityAttributes, levelData.loader);
            }
            if (visual == null) {
                gameObject = new InvisibleBody(name, body, new Position(position[0], position[1]));

            }
            else if (entityAttributes.containsKey("isTrolley")) {
                PortalWheels platform = new PortalWheels(name, body, visual, bounds, entityAttributes, levelData);
                gameObject = platform;
            }
            else {

                TerrainBody platform = new TerrainBody(name, body, visual, bounds, isPushable, canClimb, entityAttributes);
                gameObject = platform;
            }
        } catch (Exception e) {
            e.printStackTrace();
            gameObject = null;
        }
        return gameObject;
    }

    private GameObject createChain(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        GameObject gameObject = null;
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[][] vertices = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        float[][] edges = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("edges"), "),("));

        // The ordered edge points are written back in reverse, so an ordering A, B, C gives
        // vertices C, B, A; only the first orderedEdges.length slots are overwritten, and the
        // unordered edges are passed on unchanged.
        float[][] orderedEdges = GeometryUtils.orderEdges(vertices, edges);
        int lastIndex = orderedEdges.length - 1;
        for (int i = 0; i <= lastIndex; ++i) {
            vertices[i] = orderedEdges[lastIndex - i];
        }
        gameObject = new Chain(name, position, vertices, edges, entityAttributes, levelData);
        return gameObject;
    }

    private GameObject createCamNode(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        // Camera nodes are created by CameraManager from the adjusted position and the raw
        // attributes.
        return CameraManager.createCamNode(GeometryUtils.parseFloats(attributes.get("position")), attributes, levelData);
    }

    /**
     * Only a GAMEOBJECT named Player, in any case, yields an object; every other name returns
     * null. The player already built for this load is reused first; otherwise a new Player is made
     * at the position when gameState has none, else gameState's existing player is returned.
     */
    private GameObject createPlayerOrObject(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        GameObject gameObject = null;
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        if (name.equalsIgnoreCase("Player")) {
            if (playerEntity != null) {
                gameObject = playerEntity;
            }
            else if (gameState.player == null) {
                gameObject = new Player(levelData, position[0], position[1]);
            }
            else {
                gameObject = (GameObject) gameState.player;
            }
        }

        return gameObject;
    }

    private Platform createCollider(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        // Parses position, bounds, vertices and edges from the block and hands them to
        // createCollisionPoly.
        Platform platform = createCollisionPoly(attributes.get("name"), GeometryUtils.parseFloats(attributes.get("position")),
                GeometryUtils.parseFloats(attributes.get("bounds")),
                GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),(")),
                GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("edges"), "),(")), entityAttributes);
        return platform;
    }

    /**
     * Parses shapes, triangles and uvs as createDecorationPolygon does, but the texture count
     * follows the number of uv sets, textures always load through Sprite.defaultLoader rather than
     * the depth-selected loader, and shapes are not sorted by depth.
     */
    private LayeredSprite createStaticMesh(com.taltavik.engine.Dictionary<String, String> attributes, com.taltavik.engine.Dictionary<String, String> entityAttributes) {
        String name = attributes.get("name");
        float[] position = GeometryUtils.parseFloats(attributes.get("position"));
        float[] bounds = GeometryUtils.parseFloats(attributes.get("bounds"));
        float[][][] vertices;
        if (attributes.get("vertices").startsWith("[")) {
            String[] perListVertices = GeometryUtils.splitString(attributes.get("vertices"), "],[");
            vertices = new float[perListVertices.length][][];
            for (int i = 0; i < perListVertices.length; ++i) {
                vertices[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(perListVertices[i], "),("));
            }
        }
        else {
            vertices = new float[1][][];
            vertices[0] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("vertices"), "),("));
        }
        int[][] triangles;
        if (attributes.get("vertices").startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] bigTriArray = GeometryUtils.parseInts(GeometryUtils.splitString(attributes.get("triangles"), ","));
            int start = 0;
            for (int i = 0; i < vertices.length; ++i) {
                triangles[i] = new int[vertices[i].length];
                for (int k = 0; k < triangles[i].length; ++k) {
                    triangles[i][k] = bigTriArray[start + k];
                }
                start += triangles[i].length;
            }
        }
        else {
            triangles = new int[1][];
            triangles[0] = GeometryUtils.parseInts(GeometryUtils.splitString(attributes.get("triangles"), ","));
        }
        float[][][] uvs;
        if (attributes.get("uvs").startsWith("[")) {
            String[] perListUVs = GeometryUtils.splitString(attributes.get("uvs"), "],[");
            uvs = new float[perListUVs.length][][];
            for (int i = 0; i < perListUVs.length; ++i) {
                uvs[i] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(perListUVs[i], "),("));
            }
        }
        else {
            uvs = new float[1][][];
            uvs[0] = GeometryUtils.parseFloatMatrix(GeometryUtils.splitString(attributes.get("uvs"), "),("));
        }

        Sprite[] textures = new Sprite[uvs.length];
        String texturePlane = attributes.get("texture");
        String[] texturePlanes = new String[]{texturePlane};
        boolean contains = texturePlanes[0].contains(",");
        if (contains) {
            texturePlanes = texturePlanes[0].split(",");
        }
        for (int i = 0; i < textures.length; ++i) {
            // When fewer texture names than uv sets are given, the extra sets reuse the first
            // name: "a,b" with three sets gives a, b, a.
            textures[i] = loadTexture(i < texturePlanes.length ? texturePlanes[i] : texturePlanes[0], Sprite.defaultLoader);
        }
        float[][] tints = new float[vertices.length][];
        for (int i = 0; i < vertices.length; ++i) {
            tints[i] = new float[]{1, 1, 1, 1};
        }
        if (entityAttributes != null && entityAttributes.get("tintColor") != null) {
            if (entityAttributes.get("tintColor").startsWith("[")) {
                String[] perShapeTint = GeometryUtils.splitString(entityAttributes.get("tintColor"), "],[");
                tints = new float[perShapeTint.length][];
                for (int i = 0; i < perShapeTint.length; ++i) {
                    tints[i] = GeometryUtils.parseFloats(perShapeTint[i]);
                }
            }
            else {
                tints = new float[vertices.length][];
                for (int i = 0; i < textures.length; ++i) {
                    tints[i] = GeometryUtils.parseFloats(entityAttributes.get("tintColor"));
                }
            }
        }

        // A light without an attributes line gets an empty map.
        if (entityAttributes == null) {
            entityAttributes = new com.taltavik.engine.Dictionary<String, String>();
        }
        LayeredSprite mesh = new LayeredSprite(name, position, bounds, vertices, triangles, uvs, textures, entityAttributes, tints);
        return mesh;
    }

    /**
     * Returns the cached sprite for the name, or loads and caches it. The .png path, or its
     * override from Sprite.pathOverrides, is only used to test existence; the Sprite itself is
     * built from the path without extension, or with the tex extension when no .png is found.
     * Exceptions are logged and whatever sprite was obtained, possibly null, is returned.
     */
    public Sprite loadTexture(String textureName, ResourceLoader loader) {
        String textureFile;
        if (Sprite.pathOverrides.containsKey(basePath + "/" + dataFolderName + "/" + textureName + ".png")) {
            textureFile = (String) Sprite.pathOverrides.get(basePath + "/" + dataFolderName + "/" + textureName + ".png");
        }
        else {
            textureFile = basePath + "/" + dataFolderName + "/" + textureName + ".png";
        }
        Sprite sprite = null;
        try {
            // The cache key is the bare name, matching the stripped key used by put below: a load
            // of rock that fell back to rock.tex is cached as rock.
            sprite = gameState.textureCache.get(textureName);
            if (sprite == null) {
                if (!Sprite.exists(textureFile) && !TextFileLoader.fileExists(textureFile)) {
                    textureName = textureName + "." + textureExtension;
                    // The static Sprite state is also reset on this fallback path.
                    Sprite.resetState();
                }
                sprite = new Sprite(basePath + "/" + dataFolderName + "/" + textureName, loader);
                // The .tex fallback and all other files get different wrap settings.
                if (sprite.path.endsWith(".tex")) {
                    sprite.setWrap(1, 1);
                }
                else {
                    sprite.setWrap(2, 2);
                }
                gameState.textureCache.put(textureName.replace("." + textureExtension, ""), sprite);
            }

        } catch (Exception e) {

            Logger.log("================= exception message: " + e.getMessage());
            e.printStackTrace();
        }

        return sprite;
    }

    public Sprite loadTextureOrFile(String textureName, boolean isFile) {
        // With isFile true a fresh Sprite is built from the .png path, bypassing the cache and
        // overrides; otherwise this is loadTexture with the current depth's loader.
        return isFile ? new Sprite(basePath + "/" + dataFolderName + "/" + textureName + ".png") : loadTexture(textureName, levelData.loader);
    }

    /**
     * Runs the load once and tells the caller when it has finished. In synchronous mode the call
     * that loads returns false and every later call returns true. In async mode calls return false
     * while the thread runs; the first call that finds it finished sets loadStarted and still
     * returns false, and calls after that return true.
     */
    public boolean startLoading(boolean async) {
        // Order matters: entries are read first so mapInfo and playerInfo exist, bounds come
        // before the spawn position that reads them, and the player is built before other entities
        // so createEntity can insert it ahead of the first entity at depth zero or more.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                log("Now Loading " + levelData.folderPath);
                // Reset so the player is inserted exactly once during this run.
                playerCreated = false;

                com.taltavik.engine.ActionQueue<com.taltavik.engine.Dictionary<String, String>> entities = readLevelEntries(levelData.folderPath, levelData.levelFile);
                applyLevelBounds(mapInfo);
                // The spawn defaults to the right and top edges of the camera bounds set just
                // above.
                levelData.spawnPosition = new Position(levelData.cameraBounds.getRight(), levelData.cameraBounds.getTop());
                // On a first run playerEntity is still null during this call, so createEntity does
                // not insert the player here; the call still picks layers from the player's depth.
                playerEntity = createEntity(playerInfo);
                // A player already held by gameState is kept.
                if (gameState.player == null) {
                    gameState.player = (Player) playerEntity;
                }
                levelData.entitiesByName.put("Player", gameState.player);
                // Entries are created in file order; an exception from one entry is printed and
                // the loop moves on.
                for (int i = 0; i < entities.size(); ++i) {
                    try {

                        GameObject gameObj = createEntity(entities.get(i));
                        if (gameObj != null) {
                            log("Created " + gameObj.name);

                            // Filed into layers before the name check, so a nameless entity is
                            // still drawn and stepped but never indexed by name.
                            addEntityToLayers(gameObj);

                            String name = gameObj.name;
                            if (name == null) {
                                // Caught by the catch below, which skips only this entry.
                                throw new RuntimeException("Please specify name in entity");
                            }
                            levelData.entitiesByName.put(name, gameObj);
                        }
                        else {
                            log("Null entity at " + i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // In async mode this runs on the loading thread, after all entries.
                levelData.onLevelLoaded();
            }

        };

        // true only once loading has already finished
        boolean created = true;
        // loadStarted false means no finished load has been seen yet.
        if (loadStarted == false) {
            if (async) {
                if (loaderThread == null) {
                    loaderThread = new Thread(r);
                    loaderThread.start();
                }
                // Also reached on later polls; loaderThread already exists then, so only its
                // liveness is checked.
                if (loaderThread.isAlive()) {
                    created = false;
                }
                // loadStarted turns true only on the poll that finds the thread finished.
                loadStarted = created;

            }
            else {
                r.run();
                loadStarted = true;
            }
            // Even the call that completes or first observes completion returns false; true comes
            // only on a later call, once loadStarted is already set.
            created = false;
        }

        return created;
    }

}
