package com.taltavik.gameobject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.taltavik.cinematic.CinematicManager;
import com.taltavik.d.switches.BaseSwitch;
import com.taltavik.d.switches.RecordingSwitch;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.ListWrapper;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.gameobject.entities.pipes.Pipe;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Platform;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.gameplay.UserData;
import com.taltavik.hazards.Portal;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.player.state.GameActor;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * One loaded area: the contents of one level file, sorted into draw and update layers and typed
 * lists by LevelLoader, with its name lookup, camera nodes and cinematics. Areas that follow each
 * other share one Box2D world, so an area streamed in next to the current one is reached by
 * walking; this context is that world's contact listener and hands each contact to the
 * GameObjects named in the fixtures' user data.
 */
public class GameContext implements ContactListener {
    /** Box2D gravity in metres per second squared; y grows downward as in the level files. */
    public static final float GRAVITY = 10.0f;

    // identity and loading
    public String folderPath;
    public String levelFile;
    public int areaNumber;
    public ScaledBounds levelBounds;
    public ScaledBounds cameraBounds;
    public Position cameraStart;
    public Position spawnPosition;
    public Position startOffset;
    public ResourceLoader loader;
    public ActorUtil levelManager;
    public boolean loaded;

    // layers and lists
    public ListWrapper<GameObject> backLayer = new ListWrapper<>();
    public ListWrapper<GameObject> middleLayer = new ListWrapper<>();
    public ListWrapper<GameObject> frontLayer = new ListWrapper<>();
    public ListWrapper<GameObject> backUpdateLayer = new ListWrapper<>();
    public ListWrapper<GameObject> frontUpdateLayer = new ListWrapper<>();
    public ListWrapper<GameObject> drawList = new ListWrapper<>();
    public int playerIndex;
    public ListWrapper<GameObject> backgroundObjects = new ListWrapper<>();
    public ListWrapper<GameObject> overlays = new ListWrapper<>();
    public ListWrapper<BaseSwitch> switches = new ListWrapper<>();
    public ListWrapper<RecordingSwitch> recordingSwitches = new ListWrapper<>();
    public Dictionary<Integer, BaseSwitch> switchesById = new Dictionary<>();
    public ListWrapper<BaseSwitch> intermediateSwitches = new ListWrapper<>();
    public ListWrapper<String> actorNames = new ListWrapper<>();
    public ArrayList<PhysicsEntity> physicsBodies = new ArrayList<>();
    public ArrayList<Platform> platforms = new ArrayList<>();
    public ListWrapper<Portal> portals = new ListWrapper<>();
    public ListWrapper<Pipe> pipes = new ListWrapper<>();
    public ArrayList<PlayerTrigger> triggers = new ArrayList<>();
    public ArrayList<GameActor> entities = new ArrayList<>();
    public CinematicManager cinematicManager = new CinematicManager();
    public ActionQueue<CamNode> camNodes = new ActionQueue<>();
    public Dictionary<String, CamNode> camNodeMap = new Dictionary<>();

    // name lookup
    public Dictionary<String, GameObject> entitiesByName = new Dictionary<>();

    // physics
    public World physicsWorld;
    public Dictionary<String, Body> bodies = new Dictionary<>();
    public Dictionary<String, Fixture> fixtures = new Dictionary<>();
    public Dictionary<String, Joint> joints = new Dictionary<>();
    /** Bodies this area added to the shared world while it loaded. */
    private final ArrayList<Body> ownBodies = new ArrayList<>();

    public GameContext(String folderPath, String levelFile, int areaNumber) {
        this.folderPath = folderPath;
        this.levelFile = levelFile;
        this.areaNumber = areaNumber;
    }

    /**
     * Loads the level file through LevelLoader. An area that follows another one shares that
     * area's world and is placed at startOffset; the first area of a session gets a new world.
     */
    public void load(Position startOffset, GameContext previous, ActorUtil levelManager, boolean async) {
        this.levelManager = levelManager;
        this.startOffset = startOffset;
        if (previous != null && previous.physicsWorld != null) {
            physicsWorld = previous.physicsWorld;
        } else {
            // Gravity points along positive y because y grows downward. The true flag lets resting
            // bodies sleep.
            physicsWorld = new World(new Vector2(0.0f, GRAVITY), true);
        }
        // A world holds one contact listener, so the area loaded last handles contacts for every
        // area sharing it. Dispatch goes by user data, so objects of any area still get their
        // contacts.
        physicsWorld.setContactListener(this);
        // The bodies that exist before the load are recorded by identity, so the ones this load
        // adds can be told apart and destroyed by unload. Only bodies created by the time
        // startLoading returns are recorded.
        Array<Body> before = new Array<>();
        physicsWorld.getBodies(before);
        IdentityHashMap<Body, Boolean> existing = new IdentityHashMap<>();
        for (Body body : before) {
            existing.put(body, Boolean.TRUE);
        }
        new LevelLoader(this, startOffset, levelManager, physicsWorld).startLoading(async);
        Array<Body> after = new Array<>();
        physicsWorld.getBodies(after);
        for (Body body : after) {
            if (!existing.containsKey(body)) {
                ownBodies.add(body);
            }
        }
    }

    /**
     * Called by LevelLoader at the end of a load: every object is attached to this area and the
     * cinematics find their actors.
     */
    public void onLevelLoaded() {
        // Objects are attached and cinematics loaded before loaded is set, so update and draw
        // never see a half-ready area.
        ArrayList<GameObject> all = allObjects();
        for (int i = 0; i < all.size(); i++) {
            all.get(i).attach(this);
        }
        cinematicManager.loadAll(this);
        loaded = true;
    }

    /**
     * Every object takes its start state. Some read the camera, so this runs once it is placed.
     */
    public void start() {
        ArrayList<GameObject> all = allObjects();
        for (int i = 0; i < all.size(); i++) {
            all.get(i).onStart();
        }
    }

    /**
     * Exact-name lookup; null when no object of that name was loaded.
     */
    public GameObject findObject(String name) {
        return entitiesByName.get(name);
    }

    /**
     * Every object of this area once, in draw order: the layers, then the update layers, then
     * what is only in the draw list. The player is left out; the session updates and draws it.
     */
    private ArrayList<GameObject> allObjects() {
        ArrayList<GameObject> all = new ArrayList<>();
        IdentityHashMap<GameObject, Boolean> seen = new IdentityHashMap<>();
        // The player is marked as seen up front, so no list can add him.
        if (levelManager != null && levelManager.player != null) {
            seen.put(levelManager.player, Boolean.TRUE);
        }
        // The first list an object appears in sets its place. Later copies and null entries are
        // skipped.
        collect(backLayer, all, seen);
        collect(backUpdateLayer, all, seen);
        collect(middleLayer, all, seen);
        collect(frontUpdateLayer, all, seen);
        collect(frontLayer, all, seen);
        collect(drawList, all, seen);
        return all;
    }

    private static void collect(ListWrapper<GameObject> list, ArrayList<GameObject> all, IdentityHashMap<GameObject, Boolean> seen) {
        for (int i = 0; i < list.size(); i++) {
            GameObject object = list.get(i);
            if (object != null && !seen.containsKey(object)) {
                seen.put(object, Boolean.TRUE);
                all.add(object);
            }
        }
    }

    /**
     * One tick of every object and of the active cinematics: each object first reads back its
     * body (onStart), then ticks, then refreshes its bounds (onPause). The Box2D step is the
     * session's, because the world is shared between areas.
     */
    public void update() {
        // A fresh snapshot each tick: objects added during the loop are only seen on the next
        // tick.
        ArrayList<GameObject> all = allObjects();
        for (int i = 0; i < all.size(); i++) {
            all.get(i).onStart();
            all.get(i).tick();
            all.get(i).onPause();
        }
        // Joe and the started pets step into the portals they overlap.
        if (levelManager != null && levelManager.player != null) {
            com.taltavik.player.state.Player player = levelManager.player;
            // The pets are cast and read below, so none of them may be null here.
            GameObject[] actors = {player, player.ratPet, player.catPet, player.snailPet};
            for (int i = 0; i < portals.size(); i++) {
                for (int k = 0; k < actors.length; k++) {
                    // The player (k == 0) skips the hasStarted test. Pets that have not started
                    // are never asked canEnter.
                    if ((k == 0 || ((GameActor) actors[k]).hasStarted) && portals.get(i).canEnter(actors[k])) {
                        portals.get(i).onObjectEnter(actors[k]);
                    }
                }
            }
        }
        // Runs after the objects, so cinematics see this tick's state.
        cinematicManager.updateAll();
    }

    /**
     * Draws the back layers, the middle layer with the player at playerIndex, then the front
     * layers. The player is drawn only when one is given.
     */
    public void draw(PolygonSpriteBatch batch, Position camera, GameObject player) {
        drawLayer(backLayer, batch, camera, player);
        drawLayer(backUpdateLayer, batch, camera, player);
        boolean playerDrawn = false;
        for (int i = 0; i < middleLayer.size(); i++) {
            // The player is drawn before the middle object at playerIndex. Example: playerIndex 2
            // over [a, b, c] draws a, b, player, c. An index outside the layer draws him after it.
            if (i == playerIndex && player != null) {
                player.draw(batch, camera);
                playerDrawn = true;
            }
            GameObject object = middleLayer.get(i);
            // The player may also be in a layer. Skipping him here keeps him to a single draw.
            if (object != player) {
                object.draw(batch, camera);
            }
        }
        if (!playerDrawn && player != null) {
            player.draw(batch, camera);
        }
        drawLayer(frontUpdateLayer, batch, camera, player);
        drawLayer(frontLayer, batch, camera, player);
    }

    private static void drawLayer(ListWrapper<GameObject> layer, PolygonSpriteBatch batch, Position camera, GameObject player) {
        for (int i = 0; i < layer.size(); i++) {
            GameObject object = layer.get(i);
            if (object != player) {
                object.draw(batch, camera);
            }
        }
    }

    /**
     * Screen-space overlays (fades and flashes), drawn on top of the world.
     */
    public void drawOverlays(PolygonSpriteBatch batch) {
        for (int i = 0; i < overlays.size(); i++) {
            // drawDebug takes no camera, so overlays are drawn in screen space.
            overlays.get(i).drawDebug(batch);
        }
    }

    /**
     * Puts every object back to its saved state and re-arms it, as after a death.
     */
    public void reset() {
        ArrayList<GameObject> all = allObjects();
        for (int i = 0; i < all.size(); i++) {
            // Saved state comes first, then cinematics, then onStart, so the start state is read
            // from the restored objects.
            all.get(i).reset();
        }
        cinematicManager.resetAll();
        start();
        for (int i = 0; i < camNodes.size(); i++) {
            camNodes.get(i).onStart();
        }
    }

    /**
     * Detaches every object and removes the bodies this area put into the shared world. Bodies
     * that belong to the player or its pets stay.
     */
    public void unload() {
        ArrayList<GameObject> all = allObjects();
        for (int i = 0; i < all.size(); i++) {
            // Objects are detached before their bodies are destroyed.
            all.get(i).detach(this);
        }
        // This must not run inside a contact callback: Box2D does not allow destroying bodies
        // while the world is locked during a step.
        for (int i = 0; i < ownBodies.size(); i++) {
            Body body = ownBodies.get(i);
            // Bodies of the player and pets can be among this area's bodies, yet must outlive it.
            if (!belongsToSession(body)) {
                physicsWorld.destroyBody(body);
            }
        }
        ownBodies.clear();
        loaded = false;
    }

    private boolean belongsToSession(Body body) {
        // With no player, no body is kept.
        if (levelManager == null || levelManager.player == null) {
            return false;
        }
        // The body's user data wins. Otherwise the first fixture with an owner decides.
        GameObject owner = ownerOf(body.getUserData());
        if (owner == null) {
            for (Fixture fixture : body.getFixtureList()) {
                owner = ownerOf(fixture.getUserData());
                if (owner != null) {
                    break;
                }
            }
        }
        // The pets are GameActors, so this test keeps their bodies too.
        return owner == levelManager.player || owner instanceof GameActor || owner instanceof com.taltavik.laser.SnailBody;
    }

    private static GameObject ownerOf(Object userData) {
        // Any other user data, null included, gives no owner, and the contact is not forwarded.
        return userData instanceof UserData ? ((UserData) userData).parent : null;
    }

    /**
     * The object a fixture belongs to: the parent in the fixture's user data, else in its body's.
     */
    private static GameObject ownerOf(Fixture fixture) {
        GameObject owner = ownerOf(fixture.getUserData());
        if (owner == null) {
            owner = ownerOf(fixture.getBody().getUserData());
        }
        return owner;
    }

    /**
     * Each owner gets its own fixture first. An object that owns both fixtures is called once.
     */
    @Override
    public void beginContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        GameObject ownerA = ownerOf(a);
        GameObject ownerB = ownerOf(b);
        if (ownerA != null) {
            ownerA.onBeginContact(contact, a, b);
        }
        if (ownerB != null && ownerB != ownerA) {
            ownerB.onBeginContact(contact, b, a);
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        GameObject ownerA = ownerOf(a);
        GameObject ownerB = ownerOf(b);
        if (ownerA != null) {
            ownerA.onEndContact(contact, a, b);
        }
        if (ownerB != null && ownerB != ownerA) {
            ownerB.onEndContact(contact, b, a);
        }
    }

    /**
     * Left empty, so every contact is solved as Box2D decides.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    /**
     * Box2D calls this every step while the fixtures touch, not once per contact.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        GameObject ownerA = ownerOf(a);
        GameObject ownerB = ownerOf(b);
        if (ownerA != null) {
            ownerA.onPostSolve(contact, impulse, a, b);
        }
        if (ownerB != null && ownerB != ownerA) {
            ownerB.onPostSolve(contact, impulse, b, a);
        }
    }
}
